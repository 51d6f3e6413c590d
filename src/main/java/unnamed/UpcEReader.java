/*
 * Decodes UPC-E rows for the shared UPC/EAN reader. decodeMiddle reads six data digits and derives
 * the number system and check digit from their parity pattern. The guard method searches for the
 * 1,1,1,1,1,1 pattern from a given offset. checkChecksum then rebuilds a twelve-digit string for
 * the inherited check.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;

public final class UpcEReader extends UpcEanReader {

    public static final int[] MIDDLE_END_PATTERN = {1, 1, 1, 1, 1, 1};

    /**
     * Row n holds the six-bit parity masks for number system n, indexed by check digit, and each
     * row-1 entry equals 63 minus the row-0 entry, so number system 1 uses the inverted parities.
     */
    public static final int[][] NUMSYS_AND_CHECK_DIGIT_PATTERNS = {new int[]{56, 52, 50, 49, 44, 38, 35, 42, 41, 37}, new int[]{7, 11, 13, 14, 19, 25, 28, 21, 22, 26}};

    /**
     * Reused by every decodeMiddle call on this instance, so one reader cannot decode two rows at
     * the same time.
     */
    public final int[] decodeMiddleCounters = new int[4];

    // Expands the UPC-E digits to UPC-A before the checksum is verified
    @Override
    public final boolean checkChecksum(String upce) throws FormatException {
        int offset;
        char[] upceChars = new char[6];
        upce.getChars(1, 7, upceChars, 0);
        StringBuilder result = new StringBuilder(12);
        result.append(upce.charAt(0));
        char lastChar = upceChars[5];
        // For example, "01234565" gives upceChars "123456" with last char '6', so the default
        // branch builds "0" + "12345" + "0000" + "6", and the trailing '5' is added below, giving
        // "012345000065".
        switch (lastChar) {
            case '0':
            case '1':
            case '2':
                result.append(upceChars, 0, 2);
                result.append(lastChar);
                result.append("0000");
                offset = 2;
                result.append(upceChars, offset, 3);
                break;
            case '3':
                result.append(upceChars, 0, 3);
                result.append("00000");
                offset = 3;
                result.append(upceChars, offset, 2);
                break;
            case '4':
                result.append(upceChars, 0, 4);
                result.append("00000");
                result.append(upceChars[4]);
                break;
            default:
                result.append(upceChars, 0, 5);
                result.append("0000");
                result.append(lastChar);
                break;
        }
        // The eighth character is copied only when it is present, so a seven-character input
        // reaches the superclass with eleven digits.
        if (upce.length() >= 8) {
            result.append(upce.charAt(7));
        }
        return super.checkChecksum(result.toString());
    }

    @Override
    public final int[] getStartGuardRange(int rowOffset, BitArray row) throws NotFoundException {
        return UpcEanReader.findGuardPattern(row, rowOffset, true, MIDDLE_END_PATTERN, new int[6]);
    }

    @Override
    public final int decodeMiddle(BitArray row, int[] startRange, StringBuilder result) throws NotFoundException {
        int[] counters = this.decodeMiddleCounters;
        counters[0] = 0;
        counters[1] = 0;
        counters[2] = 0;
        counters[3] = 0;
        int end = row.size;
        int rowOffset = startRange[1];
        int lgPatternFound = 0;
        int digitIndex = 0;
        while (digitIndex < 6 && rowOffset < end) {
            int bestMatch = UpcEanReader.decodeDigit(row, counters, rowOffset, UpcEanReader.L_AND_G_PATTERNS);
            result.append((char) ((bestMatch % 10) + 48));
            for (int counter : counters) {
                rowOffset += counter;
            }
            // A match index of 10 or more means a G-parity pattern, recorded as a bit counted from
            // the left: G on the first three digits sets bits 5, 4 and 3, giving 56, which row 0
            // maps to check digit 0.
            if (bestMatch >= 10) {
                lgPatternFound |= 1 << (5 - digitIndex);
            }
            digitIndex++;
        }
        for (int numSys = 0; numSys <= 1; numSys++) {
            for (int checkDigit = 0; checkDigit < 10; checkDigit++) {
                if (lgPatternFound == NUMSYS_AND_CHECK_DIGIT_PATTERNS[numSys][checkDigit]) {
                    // The number system is prepended and the check digit appended, and the
                    // returned offset lies just past the last decoded digit; when no mask matches,
                    // NotFoundException is thrown.
                    result.insert(0, (char) (numSys + 48));
                    result.append((char) (checkDigit + 48));
                    return rowOffset;
                }
            }
        }
        throw NotFoundException.getNotFoundInstance();
    }

    @Override
    public final BarcodeFormat getBarcodeFormat() {
        return BarcodeFormat.UPC_E;
    }
}
