/*
 * Builds a lookup from replacement pairs: the first element of each pair maps to the second, and
 * the first character of every key is recorded for quick prefix tests.
 */
package unnamed;

import java.util.HashMap;
import java.util.HashSet;

public class ReplacementTable extends BaseTable {

    public final HashMap<String, String> replacements;
    public final HashSet<Character> leadingChars;

    /**
     * Each pair needs at least two elements, and extra elements are ignored. A later pair with the
     * same key overwrites the earlier value.
     */
    public ReplacementTable(final CharSequence[]... replacements) {
        super();
        this.replacements = new HashMap<>();
        this.leadingChars = new HashSet<>();
        int minLen = Integer.MAX_VALUE;
        int maxLen = 0;
        for (final CharSequence[] replacement : replacements) {
            this.replacements.put(replacement[0].toString(), replacement[1].toString());
            // An empty key makes charAt(0) throw StringIndexOutOfBoundsException, after its
            // mapping is already stored.
            leadingChars.add(replacement[0].charAt(0));
            int len = replacement[0].length();
            if (len < minLen) {
                minLen = len;
            }
            if (len > maxLen) {
                maxLen = len;
            }
        }
    }

}
