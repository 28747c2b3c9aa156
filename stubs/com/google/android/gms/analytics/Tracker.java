// Stand-in for com.google.android.gms.analytics.Tracker (analytics SDK): records the hits it is sent and logs them.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private String myScreenName;
    public final List<Map<String, String>> hits = new ArrayList<>();

    public void setScreenName(String screenName) {
        myScreenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        // This overrides any &cd already in params, while in the SDK the hit's own value wins.
        if (myScreenName != null) hit.put("&cd", myScreenName);
        hits.add(hit);
        Log.i("Tracker", hit.toString());
    }
}
