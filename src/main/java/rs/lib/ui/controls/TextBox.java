package rs.lib.ui.controls;

import rs.lib.display.TextField;
import rs.lib.display.layers.LayerHolder;
import rs.lib.ui.controls.layout.BoxLayout;

/** A text field inside a padded box. The layer holder names where the text would render. */
public class TextBox extends LayoutContainer {
    private final TextField myTextField;

    public TextBox(LayerHolder layerHolder) {
        super(new BoxLayout());
        myTextField = new TextField(null);
        addChild(myTextField);
    }

    public TextField getTextField() {
        return myTextField;
    }

    public void setText(String value) {
        myTextField.setText(value);
        // invalidate() also asks the stage for a frame, so the new text is drawn.
        invalidate();
    }
}
