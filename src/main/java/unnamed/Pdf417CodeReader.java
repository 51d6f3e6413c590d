/*
 * Finds and decodes one PDF417 symbol in a binary image. The image is tried at each rotation in
 * the locator's list until the start and stop patterns give at least one set of corner points.
 * Each set of points is turned into a range of codeword widths and passed, with the rotated
 * matrix, to the ZXing scanning decoder. The decoded text and error-correction counts are wrapped
 * in a result with PDF417 metadata, and only the first result is returned.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.pdf417.decoder.PDF417ScanningDecoder;

import java.util.ArrayList;
import java.util.Map;

public final class Pdf417CodeReader implements BarcodeReader, BarcodeDecoder {
  public static final DecodeResult[] EMPTY_RESULT_ARRAY = new DecodeResult[0];

  /**
   * Absolute x gap between two points, or 0 if either point is missing; it feeds the maximum
   * width, so a missing point cannot raise that bound.
   */
  public static int horizontalDistance(CodePoint point1, CodePoint point2) {
    return point1 == null || point2 == null ? 0 : (int) Math.abs(point1.x - point2.x);
  }

  /**
   * The same gap, except that a missing point gives Integer.MAX_VALUE, so that gap never wins the
   * minimum.
   */
  public static int horizontalDistanceOrMax(CodePoint point1, CodePoint point2) {
    return point1 == null || point2 == null ? Integer.MAX_VALUE : (int) Math.abs(point1.x - point2.x);
  }

  /**
   * Locates and decodes a PDF417 code in an image.
   *
   * @throws NotFoundException if a PDF417 code cannot be found
   */
  @Override
  public final DecodeResult decode(BinaryImage image, Map hints)
      throws ChecksumException, FormatException, NotFoundException {
    ArrayList results = new ArrayList<>();
    BitGrid bitMatrix = image.getBlackMatrix();
    int rotationIndex = 0;
    Pdf417Detection detectionResult;
    // Try each rotation until a symbol is located
    while (true) {
      // When all four rotations fail, detection falls back to the unrotated matrix with no points,
      // which leads to the not-found exception below.
      if (rotationIndex >= 4) {
        detectionResult = new Pdf417Detection(bitMatrix, new ArrayList<>(), 0);
        break;
      }
      int rotation = Pdf417Locator.ROTATIONS[rotationIndex];
      int degrees = rotation % 360;
      BitGrid rotated;
      if (degrees == 0) {
        rotated = bitMatrix;
      } else {
        // The bits are cloned so that rotating does not change the source matrix, which each later
        // rotation starts from again.
        int[] bits = bitMatrix.bits.clone();
        rotated = new BitGrid();
        rotated.width = bitMatrix.width;
        rotated.height = bitMatrix.height;
        rotated.rowSize = bitMatrix.rowSize;
        rotated.bits = bits;
        if (degrees == 90) {
          rotated.rotate90();
        } else if (degrees == 180) {
          rotated.rotate180();
        } else if (degrees == 270) {
          // A 270-degree rotation is done as a 90-degree turn followed by a 180-degree turn.
          rotated.rotate90();
          rotated.rotate180();
        } else {
          Failures.throwIllegalArgument("degrees must be a multiple of 0, 90, 180, or 270");
          return null;
        }
      }
      ArrayList barcodeCoordinates = new ArrayList<>();
      int height = rotated.height;
      if (height > 0) {
        int width = rotated.width;
        CodePoint[] vertices = new CodePoint[8];
        int startColumn = 0;
        // By default the start-pattern search steps 10 rows at a time from the top-left corner.
        int rowStep = 10;
        CodePoint[] startPoints = Pdf417Locator.findRowsWithPattern(rotated, height, width, 0, 0, 10,
            Pdf417Locator.START_PATTERN);
        for (int i = 0; i < 4; i++) {
          // START_INDEXES places the four start-pattern points into vertices, and slots 4 and 5
          // are then read as the top and bottom of the start pattern.
          vertices[Pdf417Locator.START_INDEXES[i]] = startPoints[i];
        }
        CodePoint startTop = vertices[4];
        int startRow;
        if (startTop != null) {
          startColumn = (int) startTop.x;
          startRow = (int) startTop.y;
          CodePoint startBottom = vertices[5];
          if (startBottom != null) {
            // The stop-pattern search starts at the start pattern's row and column and steps half
            // the start pattern's height, but never less than 10 rows. Example: start rows 40 and
            // 100 give a step of 30, while rows 40 and 50 give 10.
            rowStep = (int) Math.max(((int) startBottom.y - startRow) * 0.5F, 10.0F);
          }
        } else {
          startRow = 0;
        }
        CodePoint[] stopPoints = Pdf417Locator.findRowsWithPattern(rotated, height, width, startRow, startColumn,
            rowStep, Pdf417Locator.STOP_PATTERN);
        for (int i = 0; i < 4; i++) {
          vertices[Pdf417Locator.STOP_INDEXES[i]] = stopPoints[i];
        }
        // A candidate is kept only if corner 0 or corner 3 was found.
        if (vertices[0] != null || vertices[3] != null) {
          barcodeCoordinates.add(vertices);
        }
      }
      if (!barcodeCoordinates.isEmpty()) {
        detectionResult = new Pdf417Detection(rotated, barcodeCoordinates, rotation);
        break;
      }
      rotationIndex++;
    }
    ArrayList points = detectionResult.points;
    int size = points.size();
    int index = 0;
    while (index < size) {
      CodePoint[] vertices = (CodePoint[]) points.get(index);
      index++;
      // * 17/18 - ratio of codeword width to total gap
      int minCodewordWidth = Math.min(Math.min(horizontalDistanceOrMax(vertices[0], vertices[4]),
              horizontalDistanceOrMax(vertices[6], vertices[2]) * 17 / 18),
          Math.min(horizontalDistanceOrMax(vertices[1], vertices[5]),
              horizontalDistanceOrMax(vertices[7], vertices[3]) * 17 / 18));
      // Each bound compares the gaps at the two edges, and the gaps ending at corners 2 and 3 are
      // scaled by 17/18. For one edge pair with gaps 100 and 90, the scaled gap is 85, so the
      // minimum is 85 and the maximum is 100.
      int maxCodewordWidth = Math.max(Math.max(horizontalDistance(vertices[0], vertices[4]),
              horizontalDistance(vertices[6], vertices[2]) * 17 / 18),
          Math.max(horizontalDistance(vertices[1], vertices[5]),
              horizontalDistance(vertices[7], vertices[3]) * 17 / 18));
      // Decoding uses the matrix of the rotation that found the symbol, and it can throw the
      // declared checksum or format exceptions on bad data.
      DecodedBitStream fp = PDF417ScanningDecoder.decode(detectionResult.matrix,
          vertices[4], vertices[5], vertices[6], vertices[7], minCodewordWidth, maxCodewordWidth);
      DecodeResult wrappedresult = new DecodeResult(fp.text, null, vertices, BarcodeFormat.PDF_417);
      wrappedresult.putMetadataEntry(ResultMetadataType.ERROR_CORRECTION_LEVEL, fp.ecLevel);
      wrappedresult.putMetadataEntry(ResultMetadataType.ERRORS_CORRECTED, fp.errorsCorrected);
      wrappedresult.putMetadataEntry(ResultMetadataType.ERASURES_CORRECTED, fp.erasuresCorrected);
      TextAndFlag pdf417ResultMetadata = (TextAndFlag) fp.extraMetadata;
      if (pdf417ResultMetadata != null) {
        wrappedresult.putMetadataEntry(ResultMetadataType.PDF417_EXTRA_METADATA, pdf417ResultMetadata);
      }
      // The result points are in the rotated image's coordinates, and this entry records which
      // rotation that was.
      wrappedresult.putMetadataEntry(ResultMetadataType.ORIENTATION, detectionResult.rotation);
      wrappedresult.putMetadataEntry(ResultMetadataType.SYMBOLOGY_IDENTIFIER, "]L0");
      results.add(wrappedresult);
    }
    // Only the first decoded result is returned; if there are no results, NotFoundException is
    // thrown.
    DecodeResult[] result = (DecodeResult[]) results.toArray(EMPTY_RESULT_ARRAY);
    if (result.length == 0 || result[0] == null) {
      throw NotFoundException.getNotFoundInstance();
    }
    return result[0];
  }

  @Override
  public final void reset() {
    // nothing needs to be reset
  }

}
