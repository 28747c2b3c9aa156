/*
 * File helpers: a directory under the app's files directory, and recursive deletion.
 */
package rs.lib.util;

import java.io.File;

import android.content.Context;

public class FileUtil {
    // The app's files directory below {@code relPath}, created if missing.
    public static File getDir(Context context, String relPath) {
        File dir = new File(context.getFilesDir(), relPath);
        dir.mkdirs();
        return dir;
    }

    /**
     * Deletes depth-first so each directory is empty before its own delete; a plain file lists as
     * null and is deleted directly.
     */
    public static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteRecursive(child);
        }
        file.delete();
    }
}
