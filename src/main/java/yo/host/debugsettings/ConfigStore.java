/*
 * Holds the options as one JSONObject, read lazily from options.json in the app's files folder and
 * written back there. init creates the store for a context, and getLoaded reads the file on its
 * first call, on whatever thread calls it. Every settings class reads and writes this shared
 * object through the store. Writers change the object in place, then call invalidate, which marks
 * it dirty, tells the onChange listeners and posts at most one pending save to the main thread.
 */
package yo.host.debugsettings;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import rs.lib.Logger;
import rs.lib.event.Event;
import rs.lib.event.Signal;

/**
 * The options JSON, kept in a file in the app's files folder. invalidate() tells the listeners and saves the file
 * later on the main thread; apply() saves it at once.
 */
public class ConfigStore {
    private static ConfigStore ourInstance;

    public static void init(Context context) {
        ourInstance = new ConfigStore(new File(context.getFilesDir(), "options.json"));
    }

    public static ConfigStore geti() {
        return ourInstance;
    }

    /** The store with its file read. */
    public static ConfigStore getLoaded() {
        ourInstance.load();
        return ourInstance;
    }

    public final Signal onChange = new Signal();
    private final File myFile;
    /**
     * Volatile, so a thread that did not run load still sees the object once it is set.
     */
    private volatile JSONObject myData;
    private boolean myIsInvalid;
    private boolean myIsSavePosted;

    private ConfigStore(File file) {
        myFile = file;
    }

    private synchronized void load() {
        if (myData != null) return;
        JSONObject data = null;
        if (myFile.exists()) {
            try {
                data = new JSONObject(readText(myFile));
            } catch (Exception e) {
                // A missing or unparsable file yields an empty object, so getData is non-null
                // after any load.
                Logger.error("options file unreadable, starting empty: " + e);
            }
        }
        myData = data != null ? data : new JSONObject();
    }

    /** Null until the file is read. */
    public JSONObject getData() {
        return myData;
    }

    public void invalidate() {
        synchronized (this) {
            myIsInvalid = true;
        }
        onChange.dispatch(new Event("change"));
        synchronized (this) {
            // Coalesces saves: three setters called in a row post one save. The flag is cleared
            // before apply runs, so a change made during the save posts another.
            if (myIsSavePosted) return;
            myIsSavePosted = true;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (ConfigStore.this) {
                    myIsSavePosted = false;
                }
                apply();
            }
        });
    }

    /** Writes the file now if something changed. */
    public synchronized void apply() {
        // Skips writing before the file was read, or when nothing changed since the last save.
        if (!myIsInvalid || myData == null) return;
        myIsInvalid = false;
        // The data goes to a side file that is then renamed over the options, so a failed write
        // leaves the old file in place.
        File tmp = new File(myFile.getPath() + ".tmp");
        try {
            OutputStream out = new FileOutputStream(tmp);
            try {
                out.write(myData.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            if (!tmp.renameTo(myFile)) {
                throw new IOException("rename failed");
            }
        } catch (IOException e) {
            Logger.error("options not saved: " + e);
        }
    }

    private static String readText(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Decoded once at the end, so a UTF-8 character split across two 8192-byte reads stays
            // whole.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
