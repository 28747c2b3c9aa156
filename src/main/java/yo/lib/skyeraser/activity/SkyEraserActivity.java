/*
 * Shows no screen: onCreate reads the intent's data uri, imports it first when the action is
 * ACTION_OPEN_NEW_PHOTO, sets the result and finishes at once. The result is RESULT_OK with the
 * uri when one is available, else RESULT_CANCELED with an intent whose data is null.
 */
package yo.lib.skyeraser.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import rs.lib.Logger;

import yo.lib.skyeraser.util.StreamUtil;
import yo.lib.utils.IoUtils;
import yo.lib.yogl.stage.landscape.LandscapeManager;

/**
 * The photo landscape editor. A new photo is stored as a user landscape file whose uri is returned as the
 * result data; opening a landscape or its properties returns the landscape uri unchanged.
 */
public class SkyEraserActivity extends Activity {
    public static final String ACTION_OPEN_PROPERTIES = "yo.skyeraser.activity.ACTION_OPEN_PROPERTIES";
    public static final String ACTION_OPEN_LANDSCAPE = "yo.skyeraser.activity.ACTION_OPEN_LANDSCAPE";
    public static final String ACTION_OPEN_NEW_PHOTO = "yo.skyeraser.activity.ACTION_OPEN_NEW_PHOTO";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // Any other action, including the two open actions, passes the incoming uri back
        // unchanged; a missing data uri cancels.
        if (ACTION_OPEN_NEW_PHOTO.equals(intent.getAction())) {
            uri = importPhoto(uri);
        }
        setResult(uri != null ? RESULT_OK : RESULT_CANCELED, new Intent().setData(uri));
        finish();
    }

    private Uri importPhoto(Uri photo) {
        File dir = LandscapeManager.getUserLandscapeDir(this);
        // The result of mkdirs is not checked; if the folder cannot be made, opening the output
        // stream fails and takes the IOException path.
        dir.mkdirs();
        // The millisecond timestamp gives each import its own file name, e.g. landscape_<ms>.jpg.
        File file = new File(dir, "landscape_" + System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(photo);
            out = new FileOutputStream(file);
            StreamUtil.copy(in, out);
        } catch (IOException e) {
            Logger.log("SkyEraserActivity: photo import failed, " + e);
            // Removes the partly written file so no broken landscape file is left behind.
            file.delete();
            return null;
        } finally {
            IoUtils.closeSilently(in);
            IoUtils.closeSilently(out);
        }
        return Uri.fromFile(file);
    }
}
