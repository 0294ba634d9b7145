/*
 * Turns a byte count into a short text with a unit.
 */
package sydevia.repair.system.DuplicateImage;

import java.util.Locale;

public class StringUtils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    // A size for people: "512 B", "1.5 KB", "2.3 MB".
    public static String convertFileSize(long size) {
        double value = size;
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit reaches TB, so 1536 becomes
        // "1.5 KB". Anything under 1024 prints as a whole number of bytes.
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return unit == 0 ? size + " B" : String.format(Locale.US, "%.1f %s", value, UNITS[unit]);
    }
}
