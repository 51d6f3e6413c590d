/*
 * Translates text by longest-match lookup. The constructor copies a map of CharSequence keys to
 * replacement strings and records each key's first character and the shortest and longest key
 * length. translate checks the character at the index against that prefix set, then tries
 * substrings from the longest possible length down to the shortest, and writes the first
 * replacement it finds.
 */
package unnamed;

import java.io.IOException;
import java.io.Writer;
import org.apache.commons.lang3.text.translate.CharSequenceTranslator;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LookupTranslator extends CharSequenceTranslator {
    public final HashMap lookupMap;
    public final HashSet prefixSet;
    public final int maxLength;
    public final int minLength;

    public LookupTranslator(Map map) {
        if (map == null) {
            throw new InvalidParameterException("lookupMap cannot be null");
        }
        this.lookupMap = new HashMap();
        this.prefixSet = new HashSet();
        int min = Integer.MAX_VALUE;
        int max = 0;
        // Every key must be non-empty because charAt(0) is read. An empty map leaves minLength at
        // Integer.MAX_VALUE and maxLength at 0, so translate never matches.
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            this.lookupMap.put(((CharSequence) entry.getKey()).toString(), ((CharSequence) entry.getValue()).toString());
            this.prefixSet.add(((CharSequence) entry.getKey()).charAt(0));
            int sz = ((CharSequence) entry.getKey()).length();
            if (sz < min) {
                min = sz;
            }
            if (sz > max) {
                max = sz;
            }
        }
        this.minLength = min;
        this.maxLength = max;
    }

    @Override
    public final int translate(CharSequence charSequence, int index, Writer writer) throws IOException {
        Character first = charSequence.charAt(index);

        if (prefixSet.contains(first)) {
            int max = maxLength;

            // Clamps the longest attempt to the characters that remain. Example: with keys "ab"
            // and "abc", index 1 of "xab" gives max 2, so "ab" matches and 2 is returned.
            if (index + maxLength > charSequence.length()) {
                max = charSequence.length() - index;
            }

            for (int i = max; i >= minLength; i--) {
                CharSequence sequence = charSequence.subSequence(index, index + i);
                String result = (String) lookupMap.get(sequence.toString());

                if (result != null) {
                    writer.write(result);
                    return i;
                }
            }
        }
        // Zero means no characters were consumed at this index.
        return 0;
    }
}
