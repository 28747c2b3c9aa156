package rs.lib.display;

/**
 * A line of text. The stand-in renderer has no fonts, so text is measured as half the font size per
 * character and 1.2 font sizes per line; past the maximum width it wraps to more lines.
 */
public class TextField extends DisplayObject {
    /**
     * Multiplied by the theme density when on a stage, else used as is.
     */
    private static final float DEFAULT_FONT_SIZE = 14;
    private String myText = "";
    private float myMaxWidth = Float.NaN;
    private FontStyle myFontStyle;

    public TextField() {
        this(null);
    }

    public TextField(FontStyle fontStyle) {
        myFontStyle = fontStyle;
    }

    public String getText() {
        return myText;
    }

    public void setText(String value) {
        // Null becomes an empty string, so length() below is never called on null.
        myText = value == null ? "" : value;
    }

    public float getMaxWidth() {
        return myMaxWidth;
    }

    public void setMaxWidth(float value) {
        myMaxWidth = value;
    }

    public FontStyle getFontStyle() {
        return myFontStyle;
    }

    public void setFontStyle(FontStyle value) {
        myFontStyle = value;
    }

    public float getFontSize() {
        if (myFontStyle != null) return myFontStyle.size;
        // Off the stage the density factor is 1; a font style's size is used unscaled.
        return DEFAULT_FONT_SIZE * (stage != null ? stage.getTheme().density : 1);
    }

    /** Width of the text on one line. */
    public float getTextWidth() {
        return myText.length() * getFontSize() / 2;
    }

    @Override
    protected float getContentWidth() {
        float w = getTextWidth();
        return Float.isNaN(myMaxWidth) ? w : Math.min(w, myMaxWidth);
    }

    @Override
    protected float getContentHeight() {
        if (myText.length() == 0) return 0;
        // NaN or non-positive max width means no wrapping. 10 chars at size 14 give width 70; with
        // max 30 that is ceil(2.33) = 3 lines, 3 * 14 * 1.2 = 50.4 high.
        int lines = Float.isNaN(myMaxWidth) || myMaxWidth <= 0 ? 1 : Math.max(1, (int) Math.ceil(getTextWidth() / myMaxWidth));
        return lines * getFontSize() * 1.2f;
    }
}
