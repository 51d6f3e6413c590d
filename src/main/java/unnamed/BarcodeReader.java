/*
 * Contract for turning a BinaryBitmap and a hints map into a DecodeResult, failing with ZXing
 * checksum, format or not-found exceptions.
 */
package unnamed;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;

import java.util.Map;

/**
 * Decodes a barcode from an image.
 */
public interface BarcodeReader {
    DecodeResult decode(BinaryBitmap image, Map hints) throws ChecksumException, FormatException, NotFoundException;

    void reset();
}
