/*
 * Decodes one pixel row of a Code 93 barcode into text. decodeRow first slides a six-run window
 * over the row's bar and space runs until toPattern maps it to the asterisk pattern. It then reads
 * six-run patterns one after another, finds each in CHAR_ENCODINGS and appends the ALPHABET
 * character at the same index, stopping after the closing asterisk. Next it verifies the two
 * trailing check characters with checkChecksum, strips them and expands the a to d shift pairs
 * into full ASCII. The counters and decodeRowResult buffers are shared by all these steps and are
 * reset at the start of every call.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultMetadataType;

import java.util.Arrays;
import java.util.Map;

public final class Code93Reader extends LinearBarcodeReader {

    // Note that 'abcd' are dummy characters in place of control characters.
    public static final char[] ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%abcd*".toCharArray();

    /**
     * These represent the encodings of characters as patterns of 9 modules,
     * with 1s representing bar modules and 0s representing space modules.
     */
    public static final int[] CHAR_ENCODINGS = {
        0x114, 0x148, 0x144, 0x142, 0x128, 0x124, 0x122, 0x150, 0x112, 0x10A, // 0-9
        0x1A8, 0x1A4, 0x1A2, 0x194, 0x192, 0x18A, 0x168, 0x164, 0x162, 0x134, // A-J
        0x11A, 0x158, 0x14C, 0x146, 0x12C, 0x116, 0x1B4, 0x1B2, 0x1AC, 0x1A6, // K-T
        0x196, 0x19A, 0x16C, 0x166, 0x136, 0x13A,                             // U-Z
        0x12E, 0x1D4, 0x1D2, 0x1CA, 0x16E, 0x176, 0x1AE,                      // - . space $ / + %
        0x126, 0x1DA, 0x1D6, 0x132, 0x15E,                                   // a b c d *
    };
    /**
     * Index 47 is the position of '*' in ALPHABET; the start search compares each window's pattern
     * against this value.
     */
    public static final int ASTERISK_ENCODING = CHAR_ENCODINGS[47];

    /**
     * Collects every decoded character, including the check characters and the stop asterisk,
     * before post-processing; decodeRow clears it with setLength(0) on entry.
     */
    public final StringBuilder decodeRowResult;
    /**
     * Holds six run widths, alternating bar and space and starting with a bar. Both buffers belong
     * to the instance and are overwritten by each decodeRow call, so concurrent calls on one
     * reader would share them.
     */
    public final int[] counters;

    public Code93Reader() {
        decodeRowResult = new StringBuilder(20);
        counters = new int[6];
    }

    /**
     * Walks backwards from the character just before checkPosition, multiplying each character's
     * ALPHABET index by a weight that starts at 1 and wraps back to 1 after weightMax. The
     * character at checkPosition must equal ALPHABET[total % 47], otherwise ChecksumException is
     * thrown. Example with "ABV", checkPosition 2 and weightMax 20: B (11) x1 + A (10) x2 = 31,
     * and ALPHABET[31] is 'V', so it passes.
     */
    public static void checkChecksum(CharSequence result, int checkPosition, int weightMax)
            throws ChecksumException {
        int weight = 1;
        int total = 0;
        for (int i = checkPosition - 1; i >= 0; i--) {
            // The literal holds the same characters as ALPHABET, so indexOf yields each
            // character's value; characters appended by decodeRow all come from ALPHABET.
            total += weight * "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%abcd*".indexOf(result.charAt(i));
            if (++weight > weightMax) {
                weight = 1;
            }
        }
        if (result.charAt(checkPosition) != ALPHABET[total % 47]) {
            throw ChecksumException.getChecksumInstance();
        }
    }

    /**
     * Scales six run widths to a total of nine modules and packs them into bits, with bars as 1s,
     * spaces as 0s and the first run highest. Example: {2,2,4,2,2,6} sums to 18 and scales to
     * 1,1,2,1,1,3, giving 1 0 11 0 1 000 = 0x168. Returns -1 if any run rounds outside 1 to 4
     * modules; an all-zero array gives NaN widths that round to 0, so it also returns -1.
     */
    public static int toPattern(int[] counters) {
        int max = counters.length;
        int sum = 0;
        for (int counter : counters) {
            sum += counter;
        }
        int pattern = 0;
        for (int i = 0; i < max; i++) {
            int scaled = Math.round(counters[i] * 9.0f / sum);
            if (scaled < 1 || scaled > 4) {
                return -1;
            }
            // Even indices are bars and shift in that many 1 bits; odd indices are spaces and
            // shift in only zeros.
            if ((i & 0x01) == 0) {
                for (int j = 0; j < scaled; j++) {
                    pattern = (pattern << 1) | 0x01;
                }
            } else {
                pattern <<= scaled;
            }
        }
        return pattern;
    }

    @Override
    public final DecodeResult decodeRow(int rowNumber, BitArray row, Map hints)
            throws ChecksumException, FormatException, NotFoundException {
        // Result start/end
        int end = row.size;
        // Skips leading white space so that the start search begins on the first bar.
        int rowOffset = row.getNextSet(0);

        int[] counters = this.counters;
        Arrays.fill(counters, 0);
        StringBuilder result = this.decodeRowResult;
        result.setLength(0);

        // Look for the start asterisk
        boolean isWhite = false;
        int counterPosition = 0;
        int patternStart = rowOffset;
        int[] start = null;
        // Counts each colour run into the current slot. When a run ends while all six slots are
        // already filled, the completed window is tested for the asterisk.
        for (int i = rowOffset; i < end; i++) {
            if (row.get(i) != isWhite) {
                counters[counterPosition]++;
            } else {
                if (counterPosition == counters.length - 1) {
                    if (toPattern(counters) == ASTERISK_ENCODING) {
                        // Found asterisk
                        start = new int[] {patternStart, i};
                        break;
                    }
                    // On a miss the window slides by one bar-space pair. patternStart moves past
                    // the two dropped runs, the remaining four shift down, and the freed slots are
                    // zeroed, so the next test starts two runs later.
                    patternStart += counters[0] + counters[1];
                    System.arraycopy(counters, 2, counters, 0, counters.length - 2);
                    counters[counters.length - 2] = 0;
                    counters[counters.length - 1] = 0;
                    counterPosition--;
                } else {
                    counterPosition++;
                }
                // The pixel that ended the previous run is the first pixel of the new run, so the
                // new slot starts at 1 rather than 0.
                counters[counterPosition] = 1;
                isWhite = !isWhite;
            }
        }
        if (start == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        // Read off white space
        int nextStart = row.getNextSet(start[1]);

        Arrays.fill(counters, 0);

        // Read the pattern
        int lastStart;
        while (true) {
            // The counters filled here are read as the six run widths of the next character.
            recordPattern(nextStart, row, counters);
            int pattern = Code93Reader.toPattern(counters);
            if (pattern < 0) {
                throw NotFoundException.getNotFoundInstance();
            }
            char decodedChar = 0;
            for (int i = 0; i < CHAR_ENCODINGS.length; i++) {
                if (CHAR_ENCODINGS[i] == pattern) {
                    decodedChar = ALPHABET[i];
                    break;
                }
            }
            // decodedChar stays 0 only when no CHAR_ENCODINGS entry matched the pattern.
            if (decodedChar != 0) {
                result.append(decodedChar);
            } else {
                throw NotFoundException.getNotFoundInstance();
            }
            // After the loop, lastStart still marks the stop asterisk, which later fixes the right
            // end point.
            lastStart = nextStart;
            int sum = 0;
            for (int counter : counters) {
                sum += counter;
            }
            // Advances by this pattern's total width, then on to the next bar.
            nextStart = row.getNextSet(nextStart + sum);

            // Should be the last pattern
            if (decodedChar == '*') {
                break;
            }
        }

        // Drops the stop asterisk so that the two check characters become the last two.
        result.deleteCharAt(result.length() - 1);

        // The counters still hold the stop asterisk, so this sum is its width.
        int lastPatternSize = 0;
        for (int counter : counters) {
            lastPatternSize += counter;
        }

        // Check for ending space
        if (nextStart == end || !row.get(nextStart)) {
            throw NotFoundException.getNotFoundInstance();
        }

        if (result.length() < 2) {
            // false positive -- need at least 2 checksum digits
            throw NotFoundException.getNotFoundInstance();
        }

        int length = result.length();
        // Both checks run on the unstripped string. The first, with weights up to 20, covers the
        // data; the second, with weights up to 15, covers the data plus the first check character.
        // Either mismatch throws.
        checkChecksum(result, length - 2, 20);
        checkChecksum(result, length - 1, 15);
        // Remove checksum digits
        result.setLength(result.length() - 2);

        // Replace the shift pairs with the characters they stand for
        int decodedLength = result.length();
        StringBuilder decoded = new StringBuilder(decodedLength);
        for (int i = 0; i < decodedLength; i++) {
            char c = result.charAt(i);
            // Lowercase a to d can only come from the shift markers in ALPHABET, so each one
            // starts a two-character pair. A marker in the last position has no partner and throws
            // FormatException.
            if (c >= 'a' && c <= 'd') {
                if (i >= decodedLength - 1) {
                    throw FormatException.getFormatInstance();
                }
                char next = result.charAt(i + 1);
                char decodedChar = '\0';
                switch (c) {
                    case 'd':
                        // +A to +Z map to a to z
                        if (next >= 'A' && next <= 'Z') {
                            // Example: 'A' (65) + 32 = 97, which is 'a'.
                            decodedChar = (char) (next + 32);
                        } else {
                            throw FormatException.getFormatInstance();
                        }
                        break;
                    case 'a':
                        // $A to $Z map to control codes SOH to SUB
                        if (next >= 'A' && next <= 'Z') {
                            // Example: 'A' (65) - 64 = 1 and 'Z' (90) - 64 = 26.
                            decodedChar = (char) (next - 64);
                        } else {
                            throw FormatException.getFormatInstance();
                        }
                        break;
                    case 'b':
                        // Examples: 'A' (65) - 38 = 27, 'F' (70) - 11 = 59 ';', 'K' (75) + 16 = 91
                        // '[', 'P' (80) + 43 = 123 '{'.
                        if (next >= 'A' && next <= 'E') {
                            // %A to %E map to control codes ESC to US
                            decodedChar = (char) (next - 38);
                        } else if (next >= 'F' && next <= 'J') {
                            // %F to %J map to ; < = > ?
                            decodedChar = (char) (next - 11);
                        } else if (next >= 'K' && next <= 'O') {
                            // %K to %O map to [ \ ] ^ _
                            decodedChar = (char) (next + 16);
                        } else if (next >= 'P' && next <= 'T') {
                            // %P to %T map to { | } ~ DEL
                            decodedChar = (char) (next + 43);
                        } else if (next == 'U') {
                            // %U map to NUL
                            decodedChar = 0;
                        } else if (next == 'V') {
                            // %V map to @
                            decodedChar = '@';
                        } else if (next == 'W') {
                            // %W map to `
                            decodedChar = '`';
                        } else if (next >= 'X' && next <= 'Z') {
                            // %X to %Z all map to DEL (127)
                            decodedChar = 127;
                        } else {
                            throw FormatException.getFormatInstance();
                        }
                        break;
                    case 'c':
                        // /A to /O map to ! to / and /Z maps to :
                        if (next >= 'A' && next <= 'O') {
                            // Example: 'A' (65) - 32 = 33 '!' and 'O' (79) - 32 = 47 '/'.
                            decodedChar = (char) (next - 32);
                        } else if (next == 'Z') {
                            decodedChar = ':';
                        } else {
                            throw FormatException.getFormatInstance();
                        }
                        break;
                }
                decoded.append(decodedChar);
                // bump up i again since we read two characters
                i++;
            } else {
                decoded.append(c);
            }
        }
        String resultString = decoded.toString();

        // The left point is the midpoint of the start asterisk; for start {10, 30} it is 20.
        float left = (start[1] + start[0]) / 2.0f;
        // The right point is the middle of the stop asterisk; for lastStart 200 and width 18 it is
        // 209.
        float right = lastPatternSize / 2.0f + lastStart;

        ResultPoint[] points = new ResultPoint[2];
        points[0] = new ResultPoint(left, (float) rowNumber);
        points[1] = new ResultPoint(right, (float) rowNumber);
        DecodeResult decodeResult = new DecodeResult(resultString, null, points, BarcodeFormat.CODE_93);
        // Attaches the symbology identifier "]G0" to the result as metadata.
        decodeResult.putMetadataEntry(ResultMetadataType.SYMBOLOGY_IDENTIFIER, "]G0");
        return decodeResult;
    }

}
