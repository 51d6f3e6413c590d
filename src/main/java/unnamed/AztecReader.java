/*
 * Decodes an Aztec barcode from a binarized image. It tries detection and decoding twice, first
 * with detect(false) and then with detect(true), and reuses a single detector for both. A
 * successful pass produces a result that holds the text, raw bytes, corner points and format. The
 * reader then adds metadata for byte segments, the error-correction level, the total errors
 * corrected and the symbology identifier. Point listeners passed in the hints are notified once
 * per point.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.aztec.decoder.Decoder;

import java.util.List;
import java.util.Map;

public final class AztecReader
implements BarcodeReader {

    @Override
    public final DecodeResult decode(BinaryImage image, Map hints)
            throws NotFoundException, FormatException {
        FormatException formatException = null;
        NotFoundException notFoundException = null;
        // The detector is built once from the black matrix and serves both passes.
        AztecDetector detector = new AztecDetector(image.getBlackMatrix());
        DecodedSymbol decoderResult = null;
        ResultPoint[] points = null;
        int errorsCorrected = 0;
        try {
            // Either exception from the first pass is stored rather than thrown, so the second
            // pass can still run.
            AztecDetection detectorResult = detector.detect(false);
            points = detectorResult.points;
            errorsCorrected = detectorResult.errorsCorrected;
            decoderResult = new Decoder().decode(detectorResult);
        } catch (NotFoundException e) {
            notFoundException = e;
        } catch (FormatException e) {
            formatException = e;
        }
        // Second attempt; if it fails too, the first failure is reported.
        if (decoderResult == null) {
            try {
                AztecDetection detectorResult = detector.detect(true);
                points = detectorResult.points;
                errorsCorrected = detectorResult.errorsCorrected;
                decoderResult = new Decoder().decode(detectorResult);
            } catch (NotFoundException | FormatException e) {
                // Only one of the first-pass exceptions can be set, and that one is thrown. The
                // second pass's own exception is thrown only when the first pass recorded none.
                if (notFoundException != null) {
                    throw notFoundException;
                }
                if (formatException != null) {
                    throw formatException;
                }
                throw e;
            }
        }
        if (hints != null) {
            // The listener is called once for each detected point; with four points it is called
            // four times.
            ResultPointListener compaction = (ResultPointListener) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
            if (compaction != null) {
                for (ResultPoint point : points) {
                    compaction.onPointFound();
                }
            }
        }
        System.currentTimeMillis();
        DecodeResult result = new DecodeResult(decoderResult.text, decoderResult.rawBytes, points,
                BarcodeFormat.AZTEC, 0);

        List byteSegments = decoderResult.byteSegments;
        if (byteSegments != null) {
            result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = decoderResult.ecLevel;
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        // Errors fixed during decoding and during detection are added together; for example, 2 + 3
        // reports 5.
        int totalErrorsCorrected = decoderResult.errorsCorrected.intValue() + errorsCorrected;
        result.putMetadata(ResultMetadataType.ERRORS_CORRECTED, totalErrorsCorrected);
        // The identifier is "]z" followed by the decoder's modifier, so a modifier of 0 gives
        // "]z0".
        result.putMetadata(ResultMetadataType.SYMBOLOGY_IDENTIFIER,
                "]z" + decoderResult.symbologyModifier);
        return result;
    }

    /**
     * The reader keeps no state between calls, so there is nothing to reset.
     */
    @Override
    public final void reset() {
    }
}
