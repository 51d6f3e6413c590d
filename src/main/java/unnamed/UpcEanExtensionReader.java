/*
 * Reads a UPC/EAN extension from one barcode row. It locates the 1-1-2 start guard, then tries the
 * extension row decoder. If that throws any ReaderException, it decodes two digits itself, using
 * the digit buffer and counters held in decodingState, which every call on this instance shares.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;
import com.google.zxing.ResultMetadataType;

import java.util.EnumMap;

final class UpcEanExtensionReader {
    public static final int[] EXTENSION_START_PATTERN = {1, 1, 2};
    public final ExtensionDecodeState decodingState = new ExtensionDecodeState();
    public final ExtensionRowDecoder extensionReader = new ExtensionRowDecoder();

    public UpcEanExtensionReader() {}

    public final DecodeResult decodeRow(int rowNumber, int rowOffset, BitArray row) throws NotFoundException {
        EnumMap<ResultMetadataType, Object> metadata;
        // range holds the start and end of the start guard, and digit decoding begins at range[1].
        int[] range = UpcEanDecoder.findGuardPattern(row, rowOffset, false, EXTENSION_START_PATTERN, new int[3]);
        try {
            return this.extensionReader.decodeRow(rowNumber, row, range);
        } catch (ReaderException ignored) {
            // fall back to decoding a two-digit extension
            ExtensionDecodeState state = this.decodingState;
            StringBuilder sb = state.digits;
            // The shared buffers still hold values from the previous row, so they are cleared
            // first.
            sb.setLength(0);
            int[] counters = state.counters;
            counters[0] = 0;
            counters[1] = 0;
            counters[2] = 0;
            counters[3] = 0;
            int end = row.size;
            int offset = range[1];
            int checkBits = 0;
            for (int x = 0; x < 2 && offset < end; x++) {
                int digit = UpcEanDecoder.decodeDigit(row, counters, offset, UpcEanDecoder.L_AND_G_PATTERNS);
                // Values of 10 or more carry a parity flag, so digit % 10 plus 48 yields the
                // character '0' to '9'.
                sb.append((char) ((digit % 10) + 48));
                for (int counter : counters) {
                    offset += counter;
                }
                if (digit >= 10) {
                    // The first digit's flag sets bit 1 and the second digit's flag sets bit 0.
                    checkBits |= 1 << (1 - x);
                }
                if (x != 1) {
                    // Moves past the separator bars between the two digits to the start of the
                    // next digit.
                    offset = row.getNextUnset(row.getNextSet(offset));
                }
            }
            if (sb.length() != 2) {
                throw NotFoundException.getNotFoundInstance();
            }
            // The parity bits must equal the value mod 4. For "23", 23 % 4 = 3, so both digits
            // need the flag; for "20" the result is 0, so neither may have it.
            if (Integer.parseInt(sb.toString()) % 4 != checkBits) {
                throw NotFoundException.getNotFoundInstance();
            }
            String resultString = sb.toString();
            if (resultString.length() != 2) {
                metadata = null;
            } else {
                metadata = new EnumMap<>(ResultMetadataType.class);
                metadata.put(ResultMetadataType.ISSUE_NUMBER, Integer.valueOf(resultString));
            }
            // The two points mark the middle of the start guard and the end of the last digit on
            // this row.
            DecodeResult decodeResult = new DecodeResult(resultString, null, new ResultPoint[]{new ResultPoint((range[0] + range[1]) / 2.0f, rowNumber), new ResultPoint(offset, rowNumber)}, BarcodeFormat.UPC_EAN_EXTENSION);
            if (metadata != null) {
                decodeResult.putAllMetadata(metadata);
            }
            return decodeResult;
        }
    }
}
