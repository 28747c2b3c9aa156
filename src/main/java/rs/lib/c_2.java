package rs.lib;

/**
 * Obfuscated device switch; {@link RsDevice#init} sets it.
 */
public class c_2 {
    // a compact screen (same as RsDevice.isCompactScreen)
    public static boolean b = false;
}
