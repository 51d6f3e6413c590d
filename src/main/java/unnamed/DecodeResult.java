/*
 * Immutable text, raw bytes and format of a decoded barcode, with result points and metadata that
 * can be changed later. The metadata map starts null and is created or adopted on the first put.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import java.util.EnumMap;
import java.util.Map;

/**
 * <p>Encapsulates the result of decoding a barcode within an image.</p>
 */
public final class DecodeResult {

  public final String text;
  public final byte[] rawBytes;
  public final BarcodeFormat format;
  public Map<ResultMetadataType,Object> metadata;
  public ResultPoint[] resultPoints;

  public DecodeResult(String text,
                byte[] rawBytes,
                ResultPoint[] resultPoints,
                BarcodeFormat format) {
    // Delegates with 0 for the extra int argument.
    this(text, rawBytes, resultPoints, format, 0);
  }

  public DecodeResult(String text,
                byte[] rawBytes,
                ResultPoint[] resultPoints,
                BarcodeFormat format,
                int reserved) {
    this.text = text;
    this.rawBytes = rawBytes;
    this.resultPoints = resultPoints;
    this.format = format;
    this.metadata = null;
  }

  public void putMetadata(ResultMetadataType type, Object value) {
    if (metadata == null) {
      // Uses an EnumMap keyed on ResultMetadataType, created on first use.
      metadata = new EnumMap<>(ResultMetadataType.class);
    }
    metadata.put(type, value);
  }

  public void putAllMetadata(Map<ResultMetadataType,Object> metadata) {
    if (metadata != null) {
      if (this.metadata == null) {
        // Adopts the caller's map itself rather than a copy, so later putMetadata calls write into
        // that same map; a null argument changes nothing.
        this.metadata = metadata;
      } else {
        this.metadata.putAll(metadata);
      }
    }
  }

  @Override
  public String toString() {
    // Returns only the decoded text; format and metadata are left out.
    return text;
  }

}
