package yo.lib.model.server;

import android.content.Context;

import java.io.File;

/**
 * Photo landscape addresses on the server, and the local folder of downloaded files.
 */
public class LandscapeServer {
    private static File ourFilesDir;

    public static void init(Context context) {
        ourFilesDir = context.getFilesDir();
    }

    /** The landscape id of a server photo landscape; the short id is the last path part. */
    public static String resolvePhotoLandscapeUrl(String shortId) {
        // The server URL has no trailing slash (setServerUrl strips one), so the path joins with a
        // single slash.
        return YoServer.geti().getServerUrl() + "/landscape/" + shortId;
    }

    public static String resolvePhotoThumbnailUrl(String shortId) {
        return YoServer.geti().getServerUrl() + "/landscape_thumbnail/" + shortId;
    }

    public static File resolveFile(String relativePath) {
        // Before init, files resolve under the JVM temp directory.
        File dir = ourFilesDir != null ? ourFilesDir : new File(System.getProperty("java.io.tmpdir"));
        return new File(dir, relativePath);
    }
}
