/*
 * Character table from which Encrypt.expandKey picks the check characters it appends to a key.
 */
package unnamed;

public final class KeyCharTable {
    public static final char[] chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    /**
     * A check character over every second one of the first length key characters, starting at
     * offset, each weighted by its position.
     */
    public static char checkChar(char[] key, int length, int offset) {
        int sum = 0;
        for (int i = offset; i < length; i += 2) {
            sum += key[i] * (i + 1);
        }
        return chars[sum % chars.length];
    }
}
