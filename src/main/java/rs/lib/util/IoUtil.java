package rs.lib.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IoUtil {
    // Reads the whole stream as UTF-8 and closes it; a null or unreadable stream gives "".
    public static String readText(InputStream stream) {
        if (stream == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            int n;
            while ((n = stream.read(buffer)) != -1) out.write(buffer, 0, n);
            stream.close();
            // Decoded only after the whole stream is read, so a character split across two reads
            // stays whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
