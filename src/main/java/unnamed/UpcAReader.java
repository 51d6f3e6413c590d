/*
 * Decodes UPC-A barcodes by running an EAN-13 decoder and converting what it returns. A UPC-A code
 * is an EAN-13 code whose first digit is 0, so every full decode path passes the delegate's result
 * through toUpcA.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;

import java.util.Map;

public final class UpcAReader extends UpcEanDecoder {
    public final Ean13Decoder delegate = new Ean13Decoder();

    @Override
    public final DecodeResult decodeImage(BinaryImage binaryBitmap, Map map) throws FormatException, NotFoundException {
        return toUpcA(this.delegate.decodeImage(binaryBitmap, map));
    }

    @Override
    public final DecodeResult decodeRowHinted(int i, BitRow bitArray, Map map) throws ChecksumException, FormatException, NotFoundException {
        return toUpcA(this.delegate.decodeRowHinted(i, bitArray, map));
    }

    @Override
    public final int decodeMiddle(BitRow bitArray, int[] iArr, StringBuilder sb) throws NotFoundException {
        // Middle decoding passes straight through without the leading-zero check, which only full
        // results get.
        return this.delegate.decodeMiddle(bitArray, iArr, sb);
    }

    @Override
    public final DecodeResult decodeRowWithBounds(int i, BitRow bitArray, int[] iArr, Map map) throws ChecksumException, FormatException, NotFoundException {
        return toUpcA(this.delegate.decodeRowWithBounds(i, bitArray, iArr, map));
    }

    /**
     * Example: text "0123456789012" becomes "123456789012" with format UPC_A, keeping the result
     * points and copying any metadata, while the raw bytes are dropped as null. Text that starts
     * with any other digit throws FormatException.
     */
    public static DecodeResult toUpcA(DecodeResult result) throws FormatException {
        String text = result.text;
        if (text.charAt(0) == '0') {
            DecodeResult newResult = new DecodeResult(text.substring(1), null, result.resultPoints, BarcodeFormat.UPC_A);
            Map resultMetadata = result.metadata;
            if (resultMetadata != null) {
                newResult.putAllMetadata(resultMetadata);
            }
            return newResult;
        }
        throw FormatException.getFormatInstance();
    }

    @Override
    public final BarcodeFormat getFormat() {
        return BarcodeFormat.UPC_A;
    }
}
