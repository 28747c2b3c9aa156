// Stand-in for android.support.v7.preference.PreferenceFragmentCompat (support preference library, not served here):
// inflates res/xml preference files and shows the preferences as a scrolling list of rows.
package android.support.v7.preference;

import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.xmlpull.v1.XmlPullParser;

import java.util.Deque;
import java.util.LinkedList;

public abstract class PreferenceFragmentCompat extends Fragment {
    private PreferenceScreen myScreen;

    public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root key is always null here; the support library's fragment passes the root key it
        // reads from the fragment's arguments.
        onCreatePreferences(savedInstanceState, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every row is built at once into a LinearLayout inside a ScrollView, with nested groups
        // flattened into the same list. The library's fragment shows the rows in a RecyclerView,
        // which binds each row only as it scrolls into view.
        LinearLayout list = new LinearLayout(getActivity());
        list.setOrientation(LinearLayout.VERTICAL);
        if (myScreen != null) addRows(list, myScreen);
        ScrollView scroll = new ScrollView(getActivity());
        scroll.addView(list);
        return scroll;
    }

    private void addRows(LinearLayout list, PreferenceGroup group) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            list.addView(preference.createView(list));
            if (preference instanceof PreferenceGroup) addRows(list, (PreferenceGroup) preference);
        }
    }

    public void addPreferencesFromResource(int preferencesResId) {
        PreferenceScreen screen = (PreferenceScreen) inflate(getActivity(), preferencesResId);
        if (myScreen == null) {
            myScreen = screen;
            return;
        }
        while (screen.getPreferenceCount() > 0) {
            myScreen.addPreference(screen.removeFirst());
        }
    }

    public Preference findPreference(CharSequence key) {
        return myScreen == null ? null : myScreen.findPreference(key);
    }

    /** Builds the tree of an xml resource; a tag is a class of this package, a full class name or an intent. */
    static Preference inflate(Context context, int resId) {
        XmlResourceParser parser = context.getResources().getXml(resId);
        AttributeSet attrs = Xml.asAttributeSet(parser);
        Deque<Preference> parents = new LinkedList<>();
        Preference root = null;
        try {
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "intent".equals(parser.getName())) {
                    parents.peek().setIntent(Intent.parseIntent(context.getResources(), parser, attrs));
                } else if (type == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    String className = name.indexOf('.') >= 0 ? name : Preference.class.getPackage().getName() + "." + name;
                    Preference preference = (Preference) Class.forName(className)
                            .getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs);
                    if (root == null) root = preference;
                    else ((PreferenceGroup) parents.peek()).addPreference(preference);
                    parents.push(preference);
                } else if (type == XmlPullParser.END_TAG) {
                    parents.pop();
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("can't inflate preferences " + resId, e);
        } finally {
            parser.close();
        }
        return root;
    }
}
