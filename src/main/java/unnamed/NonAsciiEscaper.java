/*
 * Escape translator that writes code points below 32 or above 127 as hex and returns false for the
 * rest, leaving them to the caller; 127 itself is not escaped.
 */
package unnamed;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Locale;

public class NonAsciiEscaper extends EscapeTranslator {

    public String toUnicodeHex(int i) {
        return "" + Integer.toHexString(i).toUpperCase(Locale.ENGLISH);
    }

    @Override
    public final boolean translate(int i, StringWriter stringWriter) throws IOException {
        // Code points up to 65535 become exactly four digits from Translator.hexDigits, one per
        // nibble starting from the highest, so 233 (0xE9) uses nibbles 0, 0, 14, 9. Larger code
        // points go through toUnicodeHex, which writes uppercase hex without padding.
        if (i < 32 || i > 127) {
            if (i > 65535) {
                stringWriter.write(toUnicodeHex(i));
            } else {
                stringWriter.write("");
                char[] cArr = Translator.hexDigits;
                stringWriter.write(cArr[(i >> 12) & 15]);
                stringWriter.write(cArr[(i >> 8) & 15]);
                stringWriter.write(cArr[(i >> 4) & 15]);
                stringWriter.write(cArr[i & 15]);
            }
            return true;
        }
        return false;
    }
}
