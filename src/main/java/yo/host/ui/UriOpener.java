/*
 * Starts a view intent for the uri, and logs rather than throws when no app can take it.
 */
package yo.host.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import rs.lib.Logger;

/**
 * Opens a uri (a web page) in the app that handles it.
 */
public class UriOpener {

    public static void open(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an activity needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.log("UriOpener: no app for " + uri);
        }
    }
}
