// Stand-in for android.support.v7.preference.ListPreference (support preference library, not served here): a row that picks one value in a dialog.
package android.support.v7.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;

public class ListPreference extends Preference {
    private CharSequence[] myEntries;
    private CharSequence[] myEntryValues;
    private CharSequence myDialogTitle;
    private String myValue;

    public ListPreference(Context context) {
        this(context, null);
    }

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            myEntries = readTextArray(attrs, "entries");
            myEntryValues = readTextArray(attrs, "entryValues");
            myDialogTitle = readText(attrs, "dialogTitle");
        }
    }

    public void setEntries(CharSequence[] entries) {
        myEntries = entries;
    }

    public void setEntryValues(CharSequence[] entryValues) {
        myEntryValues = entryValues;
    }

    public void setDialogTitle(CharSequence title) {
        myDialogTitle = title;
    }

    /** The chosen value; null until one is chosen. */
    public String getValue() {
        return myValue;
    }

    public void setValue(String value) {
        // The library also writes the value to shared preferences; this stub only keeps it in the
        // field.
        myValue = value;
        notifyChanged();
    }

    public int findIndexOfValue(String value) {
        if (value == null || myEntryValues == null) return -1;
        for (int i = 0; i < myEntryValues.length; i++) {
            if (TextUtils.equals(myEntryValues[i], value)) return i;
        }
        return -1;
    }

    /** The chosen entry, else the entry of the default value, else the summary set. */
    @Override
    public CharSequence getSummary() {
        String value = myValue != null ? myValue : (getDefaultValue() == null ? null : getDefaultValue().toString());
        int index = findIndexOfValue(value);
        // Here a matching entry replaces any summary that was set; the library instead uses that
        // summary, filling a %s in it with the entry.
        return index >= 0 && myEntries != null ? myEntries[index] : super.getSummary();
    }

    @Override
    protected void onClick() {
        if (myEntries == null || myEntryValues == null) return;
        String value = myValue != null ? myValue : (getDefaultValue() == null ? null : getDefaultValue().toString());
        new AlertDialog.Builder(getContext())
                .setTitle(myDialogTitle != null ? myDialogTitle : getTitle())
                .setSingleChoiceItems(myEntries, findIndexOfValue(value), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newValue = myEntryValues[which].toString();
                        if (callChangeListener(newValue)) {
                            setValue(newValue);
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
