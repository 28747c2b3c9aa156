package yo.lib.yogl.stage.landscape.photo;

/**
 * A landscape made from a photo; the server ones are addressed by url.
 */
public class PhotoLandscape {

    /**
     * The short id of a server photo landscape url: its last path segment.
     */
    public static String parseShortId(String url) {
        String path = url.split("[?#]", 2)[0];
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
