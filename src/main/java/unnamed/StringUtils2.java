/*
 * String helpers for a null-or-empty check and a 31-multiplier polynomial hash.
 */
package unnamed;

import java.util.regex.Pattern;

public class StringUtils2 {
    public static final int EMPTY_HASH = 0;

    static {
        Pattern.compile("([\t\r\n])+");
    }

    public static boolean isNullOrEmpty(String str) {
        if (str == null || str.length() <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Same polynomial as String.hashCode: "ab" gives 97×31+98 = 3105. An empty string gives 0,
     * equal to EMPTY_HASH, and null throws.
     */
    public static int hashOf(String str) {
        int result = 0;
        if (str.length() > 0) {
            char[] value = str.toCharArray();
            for (char c : value) {
                result = (result * 31) + c;
            }
        }
        return result;
    }

}
