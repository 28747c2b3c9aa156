package yo.lib.skyeraser.util;

import java.io.File;

public class FileUtil {

    /**
     * Deletes the file, or the directory with everything in it. Returns true when it is gone.
     */
    public static boolean deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        return file.delete() || !file.exists();
    }
}
