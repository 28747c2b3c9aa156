package yo.lib.skyeraser.util;

/**
 * The file helpers under the editor's name; deleteRecursive is rs.lib.util.FileUtil's.
 */
public class FileUtil extends rs.lib.util.FileUtil {
}
