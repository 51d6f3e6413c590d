/*
 * Decodes one image row as a linear barcode by trying a list of format-specific readers in turn.
 * The constructor builds that list once from the decode hints, and the list is fixed for the life
 * of the instance. decodeRow returns the first reader's successful result, and reset forwards to
 * every reader. The order of the list therefore decides which reader wins when more than one could
 * match a row.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * <p>Attempts to decode a one-dimensional barcode format given a single row of an
 * image.</p>
 */
public final class MultiFormatLinearReader extends LinearBarcodeReader {
  public static final LinearBarcodeReader[] EMPTY_READERS = new LinearBarcodeReader[0];

  public final LinearBarcodeReader[] readers;

  public MultiFormatLinearReader(Map<DecodeHintType,?> hints) {
    // With no hints, possibleFormats is null and the full default list below is used.
    Collection<BarcodeFormat> possibleFormats =
        hints == null ? null : (Collection<BarcodeFormat>) hints.get(DecodeHintType.POSSIBLE_FORMATS);
    // Only the presence of the hint matters: a hint that maps to Boolean.FALSE still turns the
    // check digit on.
    boolean useCode39CheckDigit = hints != null &&
        hints.get(DecodeHintType.ASSUME_CODE_39_CHECK_DIGIT) != null;

    ArrayList<LinearBarcodeReader> readers = new ArrayList<>();
    if (possibleFormats != null) {
      // A single UpcEanMultiReader handles all four UPC/EAN formats, so naming any of them adds it
      // once.
      if (possibleFormats.contains(BarcodeFormat.EAN_13) ||
          possibleFormats.contains(BarcodeFormat.UPC_A) ||
          possibleFormats.contains(BarcodeFormat.EAN_8) ||
          possibleFormats.contains(BarcodeFormat.UPC_E)) {
        readers.add(new UpcEanMultiReader(hints));
      }
      if (possibleFormats.contains(BarcodeFormat.CODE_39)) {
        readers.add(new Code39Reader(useCode39CheckDigit));
      }
      if (possibleFormats.contains(BarcodeFormat.CODE_93)) {
        readers.add(new Code93Reader());
      }
      if (possibleFormats.contains(BarcodeFormat.CODE_128)) {
        readers.add(new Code128Reader());
      }
      if (possibleFormats.contains(BarcodeFormat.ITF)) {
        readers.add(new ItfReader());
      }
      if (possibleFormats.contains(BarcodeFormat.CODABAR)) {
        readers.add(new CodabarReader());
      }
      if (possibleFormats.contains(BarcodeFormat.RSS_14)) {
        readers.add(new Rss14Reader());
      }
      if (possibleFormats.contains(BarcodeFormat.RSS_EXPANDED)) {
        readers.add(new RssExpandedReader());
      }
    }
    // The fallback also applies when formats were given but none of them is linear (for example
    // only QR_CODE). In that case Code 39 always runs without a check digit, whatever the hint
    // says.
    if (readers.isEmpty()) {
      readers.add(new UpcEanMultiReader(hints));
      readers.add(new Code39Reader(false));
      readers.add(new CodabarReader());
      readers.add(new Code93Reader());
      readers.add(new Code128Reader());
      readers.add(new ItfReader());
      readers.add(new Rss14Reader());
      readers.add(new RssExpandedReader());
    }
    // The shared zero-length array only supplies the element type; toArray allocates a right-sized
    // array.
    this.readers = readers.toArray(EMPTY_READERS);
  }

  @Override
  public final DecodeResult decodeRow(int rowNumber, BitArray row, Map hints)
      throws NotFoundException {

    // A ReaderException from one reader moves on to the next; other exception types propagate
    // straight to the caller.
    for (LinearBarcodeReader reader : readers) {
      try {
        return reader.decodeRow(rowNumber, row, hints);
      } catch (ReaderException re) {
        // continue
      }
    }

    // Reached only when every reader has failed, or when the list is empty.
    throw NotFoundException.getNotFoundInstance();
  }

  @Override
  public final void reset() {
    for (LinearBarcodeReader reader : readers) {
      reader.reset();
    }
  }

}
