// Stand-in for android.support.v7.preference.Preference (support preference library, not served here): a settings row.
package android.support.v7.preference;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Preference {
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public interface OnPreferenceClickListener {
        boolean onPreferenceClick(Preference preference);
    }

    public interface OnPreferenceChangeListener {
        boolean onPreferenceChange(Preference preference, Object newValue);
    }

    private final Context myContext;
    private String myKey;
    private CharSequence myTitle;
    private CharSequence mySummary;
    private Object myDefaultValue;
    private boolean myVisible = true;
    private OnPreferenceClickListener myClickListener;
    private OnPreferenceChangeListener myChangeListener;
    private Intent myIntent;
    PreferenceGroup myParent;
    View myView;
    private TextView myTitleView;
    private TextView mySummaryView;

    public Preference(Context context) {
        this(context, null);
    }

    /**
     * The library applies the default value when the row is attached, through onSetInitialValue
     * with a restore flag; this stub calls it here, before any subclass constructor body has run.
     */
    public Preference(Context context, AttributeSet attrs) {
        myContext = context;
        if (attrs == null) return;
        myKey = attrs.getAttributeValue(ANDROID_NS, "key");
        myTitle = readText(attrs, "title");
        mySummary = readText(attrs, "summary");
        String value = attrs.getAttributeValue(ANDROID_NS, "defaultValue");
        if (value != null) {
            myDefaultValue = value;
            onSetInitialValue(value);
        }
    }

    protected CharSequence readText(AttributeSet attrs, String name) {
        int id = attrs.getAttributeResourceValue(ANDROID_NS, name, 0);
        if (id != 0) return myContext.getText(id);
        return attrs.getAttributeValue(ANDROID_NS, name);
    }

    protected CharSequence[] readTextArray(AttributeSet attrs, String name) {
        int id = attrs.getAttributeResourceValue(ANDROID_NS, name, 0);
        return id == 0 ? null : myContext.getResources().getTextArray(id);
    }

    /** The default value from the xml, as a string. */
    protected void onSetInitialValue(String defaultValue) {
    }

    public Context getContext() {
        return myContext;
    }

    public String getKey() {
        return myKey;
    }

    public CharSequence getTitle() {
        return myTitle;
    }

    public void setTitle(CharSequence title) {
        myTitle = title;
        notifyChanged();
    }

    public CharSequence getSummary() {
        return mySummary;
    }

    public void setSummary(CharSequence summary) {
        mySummary = summary;
        notifyChanged();
    }

    public void setDefaultValue(Object defaultValue) {
        myDefaultValue = defaultValue;
    }

    public Object getDefaultValue() {
        return myDefaultValue;
    }

    public final void setVisible(boolean visible) {
        myVisible = visible;
        updateVisibility();
    }

    public final boolean isVisible() {
        return myVisible;
    }

    /** Visible itself and inside visible groups. */
    public boolean isShown() {
        return myVisible && (myParent == null || myParent.isShown());
    }

    public void setOnPreferenceClickListener(OnPreferenceClickListener listener) {
        myClickListener = listener;
    }

    public void setOnPreferenceChangeListener(OnPreferenceChangeListener listener) {
        myChangeListener = listener;
    }

    public boolean callChangeListener(Object newValue) {
        return myChangeListener == null || myChangeListener.onPreferenceChange(this, newValue);
    }

    public void setIntent(Intent intent) {
        myIntent = intent;
    }

    public Intent getIntent() {
        return myIntent;
    }

    /** A tap on the row; the intent starts when no click listener handles it. */
    public void performClick() {
        // The library skips all of this for a disabled preference; this stub has no enabled state.
        onClick();
        if (myClickListener != null && myClickListener.onPreferenceClick(this)) return;
        if (myIntent != null) {
            myContext.startActivity(myIntent);
        }
    }

    protected void onClick() {
    }

    protected boolean persistInt(int value) {
        // Unlike the library, this writes even when the stored value is already equal, and it has
        // no switch that turns persisting off.
        if (myKey == null) return false;
        myContext.getSharedPreferences(myContext.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .edit().putInt(myKey, value).apply();
        return true;
    }

    /** The row shown in the list: title, summary and the widget of the type. */
    View createView(ViewGroup parent) {
        // The library inflates the row from layout resources through a view holder; this stub
        // builds it in code.
        LinearLayout row = new LinearLayout(myContext);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int pad = (int) (12 * myContext.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        LinearLayout texts = new LinearLayout(myContext);
        texts.setOrientation(LinearLayout.VERTICAL);
        myTitleView = new TextView(myContext);
        myTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this instanceof PreferenceGroup ? 14 : 16);
        if (this instanceof PreferenceGroup) myTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        mySummaryView = new TextView(myContext);
        texts.addView(myTitleView);
        texts.addView(mySummaryView);
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        View widget = onCreateWidget();
        if (widget != null) row.addView(widget);
        if (!(this instanceof PreferenceGroup)) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performClick();
                }
            });
        }
        myView = row;
        notifyChanged();
        updateVisibility();
        return row;
    }

    protected View onCreateWidget() {
        return null;
    }

    /** Rebinds the row to the current state. */
    protected void notifyChanged() {
        if (myView == null) return;
        myTitleView.setText(myTitle);
        CharSequence summary = getSummary();
        mySummaryView.setText(summary);
        mySummaryView.setVisibility(summary == null || summary.length() == 0 ? View.GONE : View.VISIBLE);
    }

    void updateVisibility() {
        if (myView != null) {
            myView.setVisibility(isShown() ? View.VISIBLE : View.GONE);
        }
    }

    public View getView() {
        return myView;
    }
}
