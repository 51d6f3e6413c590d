/*
 * Finds and decodes one Codabar symbol in a single image row. decodeRow turns the row into
 * alternating run widths in counters, starting with a bar. It then tries each bar run as a start
 * character, using toNarrowWidePattern to classify seven runs at a time as narrow or wide. From a
 * valid start it reads characters until a second start/stop character appears. The match is
 * accepted only if the quiet zones and element widths are consistent. The counters, counterLength
 * and decodedChars fields are per-instance scratch state, reset at the start of every decodeRow
 * call.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultMetadataType;

import java.util.Arrays;
import java.util.Map;

public final class CodabarReader extends LinearBarcodeReader {
    /**
     * Index i of ALPHABET is the character whose pattern is CHARACTER_ENCODINGS[i]; the last four
     * entries are the start/stop characters.
     */
    public static final char[] ALPHABET = "0123456789-$:/.+ABCD".toCharArray();
    /**
     * Each entry is a 7-bit pattern with the first element in bit 6 and a set bit meaning a wide
     * element, matching how toNarrowWidePattern builds its value.
     */
    public static final int[] CHARACTER_ENCODINGS = {0x003, 0x006, 0x009, 0x060, 0x012, 0x042, 0x021, 0x024, 0x030, 0x048,
            0x00c, 0x018, 0x045, 0x051, 0x054, 0x015, 0x01A, 0x029, 0x00B, 0x00E};
    public static final char[] START_END_CHARS = {'A', 'B', 'C', 'D'};
    /**
     * First holds ALPHABET indexes stored as chars, then the decoded characters themselves;
     * cleared on each start attempt.
     */
    public final StringBuilder decodedChars = new StringBuilder(20);
    /**
     * Run widths alternating bar and space; doubled whenever the write index reaches its length.
     */
    public int[] counters = new int[80];
    /**
     * Number of valid entries in counters; toNarrowWidePattern reads no further than this.
     */
    public int counterLength = 0;

    /**
     * A null array simply yields false.
     */
    public static boolean contains(char[] array, char character) {
        if (array != null) {
            for (char element : array) {
                if (element == character) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final Result2 decodeRow(int rowNumber, BitArray row, Map hints) throws NotFoundException {
        Arrays.fill(counters, 0);
        counterLength = 0;
        int start = row.getNextSet(0);
        int end = row.size;
        if (start >= end) {
            throw NotFoundException.getNotFoundInstance();
        }
        // Starting as white when the first pixel is black stores a zero-width run in counters[0],
        // so every odd index is a bar and every even index a space.
        boolean isWhite = true;
        int count = 0;
        for (int i = start; i < end; i++) {
            if (row.get(i) != isWhite) {
                count++;
            } else {
                // The run just ended is stored, and the array grows before the next write, e.g.
                // from 80 to 160 entries when counterLength reaches 80.
                counters[counterLength] = count;
                counterLength++;
                if (counterLength >= counters.length) {
                    int[] temp = new int[counterLength * 2];
                    System.arraycopy(counters, 0, temp, 0, counterLength);
                    counters = temp;
                }
                isWhite = !isWhite;
                count = 1;
            }
        }
        // The run still open at the row end is stored the same way.
        counters[counterLength] = count;
        counterLength++;
        if (counterLength >= counters.length) {
            int[] temp = new int[counterLength * 2];
            System.arraycopy(counters, 0, temp, 0, counterLength);
            counters = temp;
        }
        // Stepping by 2 from 1 tries only bar runs as the first element of a start character.
        int startOffset = 1;
        while (startOffset < counterLength) {
            int charOffset = toNarrowWidePattern(startOffset);
            if (charOffset != -1 && contains(START_END_CHARS, ALPHABET[charOffset])) {
                // Example: a start pattern 40 pixels wide needs a preceding space of at least 20,
                // unless it starts at counters[1] right at the row's first bar.
                int patternSize = 0;
                for (int i = startOffset; i < startOffset + 7; i++) {
                    patternSize += counters[i];
                }
                // The start character needs enough quiet zone before it.
                if (startOffset == 1 || counters[startOffset - 1] >= patternSize / 2) {
                    decodedChars.setLength(0);
                    int nextStart = startOffset;
                    while (true) {
                        // Each character uses 7 runs plus one inter-character gap, hence the step
                        // of 8; a run that does not classify fails the whole row rather than
                        // trying the next offset.
                        charOffset = toNarrowWidePattern(nextStart);
                        if (charOffset == -1) {
                            throw NotFoundException.getNotFoundInstance();
                        }
                        decodedChars.append((char) charOffset);
                        nextStart += 8;
                        if (decodedChars.length() > 1 && contains(START_END_CHARS, ALPHABET[charOffset])) {
                            break;
                        }
                        if (nextStart >= counterLength) {
                            break;
                        }
                    }
                    // nextStart is one past the last character's trailing gap, so
                    // counters[nextStart - 1] is that gap, and the loop below sums the last
                    // character's seven elements.
                    int trailingWhitespace = counters[nextStart - 1];
                    int lastPatternSize = 0;
                    for (int i = -8; i < -1; i++) {
                        lastPatternSize += counters[nextStart + i];
                    }
                    // A trailing space shorter than half the last character's width rejects the
                    // row, unless the symbol ran to the end of the row.
                    if (nextStart < counterLength && trailingWhitespace < lastPatternSize / 2) {
                        throw NotFoundException.getNotFoundInstance();
                    }
                    // Sizes and counts per category: narrow/wide (high bit) and bar/space (low bit).
                    int[] sizes = {0, 0, 0, 0};
                    int[] counts = {0, 0, 0, 0};
                    // Walking from element 6 down to 0 consumes the encoding's low bit first, so
                    // each element's wide flag and bar/space type select its category.
                    int pos = startOffset;
                    int length = decodedChars.length() - 1;
                    for (int i = 0; i <= length; i++) {
                        int charEncode = CHARACTER_ENCODINGS[decodedChars.charAt(i)];
                        for (int i2 = 6; i2 >= 0; i2--) {
                            int category = (charEncode & 1) * 2 + (i2 & 1);
                            sizes[category] += counters[pos + i2];
                            counts[category]++;
                            charEncode >>= 1;
                        }
                        pos += 8;
                    }
                    float[] counterLimits = new float[4];
                    float[] counterAverages = new float[4];
                    // Index 0 is bars and 1 is spaces. The narrow range is 0 up to the midpoint of
                    // the narrow and wide averages, which is also the wide minimum. The wide
                    // maximum is about twice the wide average; e.g. narrow bars averaging 2 and
                    // five wide bars summing 30 give narrow [0, 4] and wide [4, 12.3].
                    for (int i = 0; i < 2; i++) {
                        counterAverages[i] = 0.0f;
                        counterAverages[i + 2] = (((float) sizes[i] / counts[i]) + ((float) sizes[i + 2] / counts[i + 2])) / 2.0f;
                        counterLimits[i] = counterAverages[i + 2];
                        counterLimits[i + 2] = ((sizes[i + 2] * 2.0f) + 1.5f) / counts[i + 2];
                    }
                    pos = startOffset;
                    // Every element of every character must fall inside its category's range, or
                    // the row is rejected.
                    for (int i = 0; i <= length; i++) {
                        int charEncode = CHARACTER_ENCODINGS[decodedChars.charAt(i)];
                        for (int i2 = 6; i2 >= 0; i2--) {
                            int category = (charEncode & 1) * 2 + (i2 & 1);
                            float size = counters[pos + i2];
                            if (size < counterAverages[category] || size > counterLimits[category]) {
                                throw NotFoundException.getNotFoundInstance();
                            }
                            charEncode >>= 1;
                        }
                        pos += 8;
                    }
                    for (int i = 0; i < decodedChars.length(); i++) {
                        decodedChars.setCharAt(i, ALPHABET[decodedChars.charAt(i)]);
                    }
                    if (!contains(START_END_CHARS, decodedChars.charAt(0))) {
                        throw NotFoundException.getNotFoundInstance();
                    }
                    // The reading loop can also stop by running out of runs, so the last character
                    // may not be a start/stop character.
                    if (!contains(START_END_CHARS, decodedChars.charAt(decodedChars.length() - 1))) {
                        throw NotFoundException.getNotFoundInstance();
                    }
                    // At least four characters are required, i.e. two data characters between
                    // start and stop.
                    if (decodedChars.length() <= 3) {
                        throw NotFoundException.getNotFoundInstance();
                    }
                    // Only the presence of the hint key matters; its value is not read.
                    if (hints == null || !hints.containsKey(DecodeHintType.RETURN_CODABAR_START_END)) {
                        decodedChars.deleteCharAt(decodedChars.length() - 1);
                        decodedChars.deleteCharAt(0);
                    }
                    // Both x positions are sums of run widths counted from the row's first set
                    // bit; the right edge excludes the trailing gap.
                    int runningCount = 0;
                    for (int i = 0; i < startOffset; i++) {
                        runningCount += counters[i];
                    }
                    float left = (float) runningCount;
                    for (int i = startOffset; i < nextStart - 1; i++) {
                        runningCount += counters[i];
                    }
                    Result2 result = new Result2(decodedChars.toString(), null, new ResultPoint[]{
                            new ResultPoint(left, (float) rowNumber),
                            new ResultPoint((float) runningCount, (float) rowNumber)},
                            BarcodeFormat.CODABAR
                    );
                    result.putMetadata(ResultMetadataType.SYMBOLOGY_IDENTIFIER, "]F0");
                    return result;
                }
            }
            startOffset += 2;
        }
        // Reached when no bar run starts a start character with a valid quiet zone.
        throw NotFoundException.getNotFoundInstance();
    }

    /**
     * Returns the ALPHABET index for the seven runs at position, or -1. It needs one more run
     * after them, so position + 7 must be below counterLength. Bars and spaces get separate
     * thresholds at the midpoint of their shortest and longest runs, and a run is wide only when
     * strictly greater. Example: bars 2, 6, 2, 2 give threshold 4, so only the 6 is wide. If all
     * bars and all spaces are equal, nothing is wide, the pattern is 0 and no entry matches.
     */
    public final int toNarrowWidePattern(int position) {
        int end = position + 7;
        if (end >= counterLength) {
            return -1;
        }
        int[] theCounters = counters;
        int maxBar = 0;
        int minBar = Integer.MAX_VALUE;
        for (int i = position; i < end; i += 2) {
            int currentCounter = theCounters[i];
            if (currentCounter < minBar) {
                minBar = currentCounter;
            }
            if (currentCounter > maxBar) {
                maxBar = currentCounter;
            }
        }
        int thresholdBar = (minBar + maxBar) / 2;
        // maxBar is reused here to hold the widest space.
        maxBar = 0;
        int minSpace = Integer.MAX_VALUE;
        for (int i = position + 1; i < end; i += 2) {
            int currentCounter = theCounters[i];
            if (currentCounter < minSpace) {
                minSpace = currentCounter;
            }
            if (currentCounter > maxBar) {
                maxBar = currentCounter;
            }
        }
        int thresholdSpace = (minSpace + maxBar) / 2;
        int bitmask = 1 << 7;
        int pattern = 0;
        for (int i = 0; i < 7; i++) {
            int threshold = (i & 1) == 0 ? thresholdBar : thresholdSpace;
            bitmask >>= 1;
            if (theCounters[position + i] > threshold) {
                pattern |= bitmask;
            }
        }
        for (int i = 0; i < CHARACTER_ENCODINGS.length; i++) {
            if (CHARACTER_ENCODINGS[i] == pattern) {
                return i;
            }
        }
        return -1;
    }
}
