package rs.lib.util;

public class Strings {
    // Indents every line of a multi-line text by two spaces.
    public static String indent(String text) {
        // "a\nb" becomes "  a\n  b"; text without a newline just gets the leading spaces.
        return "  " + text.replace("\n", "\n  ");
    }
}
