/*
 * Decodes one image row as a Code 39 symbol. decodeRow slides a nine-run window along the row
 * until toNarrowWidePattern reports the start/stop pattern with blank space before it. It then
 * reads nine-run characters one after another, mapping each pattern to ALPHABET by its index in
 * CHARACTER_ENCODINGS, until the stop pattern appears. Finally it checks the gap after the symbol,
 * optionally verifies and strips a modulo-43 check character, and returns the text with two points
 * on the row. The counters array and the decodedChars buffer are instance state reset at the start
 * of every call, so one reader decodes one row at a time.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultMetadataType;

import java.util.Arrays;
import java.util.Map;

/**
 * <p>Decodes Code 39 barcodes. This does not supported "Full ASCII Code 39" yet.</p>
 */
public final class Code39Reader extends LinearBarcodeReader {

  /**
   * A character's position in this string is its value: CHARACTER_ENCODINGS[i] decodes to
   * charAt(i), the check digit sums these positions, and its 43 characters set the modulus.
   */
  private static final String ALPHABET_STRING = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%";
  static final String ALPHABET = ALPHABET_STRING;

  /**
   * These represent the encodings of characters, as patterns of wide and narrow bars.
   * The 9 least-significant bits of each int correspond to the pattern of wide and narrow
   * bars, with 1 representing "wide" and 0 representing narrow.
   */
  public static final int[] CHARACTER_ENCODINGS = {
      0x034, 0x121, 0x061, 0x160, 0x031, 0x130, 0x070, 0x025, 0x124, 0x064, // 0-9
      0x109, 0x049, 0x148, 0x019, 0x118, 0x058, 0x00D, 0x10C, 0x04C, 0x01C, // A-J
      0x103, 0x043, 0x142, 0x013, 0x112, 0x052, 0x007, 0x106, 0x046, 0x016, // K-T
      0x181, 0x0C1, 0x1C0, 0x091, 0x190, 0x0D0, 0x085, 0x184, 0x0C4, 0x0A8, // U-$
      0x0A2, 0x08A, 0x02A // /-%
  };

  /**
   * Kept out of CHARACTER_ENCODINGS so it never decodes as data; decodeRow uses it both to find
   * the start and to end the character loop.
   */
  static final int ASTERISK_ENCODING = 0x094;

  /**
   * Fixed per reader; when true the last decoded character is verified and then removed from the
   * text.
   */
  public final boolean usingCheckDigit;
  /**
   * Reused output buffer, emptied at the start of each decodeRow; its text is copied out with
   * toString before the result is built.
   */
  public final StringBuilder decodedChars;
  /**
   * Nine run widths of the element under test, alternating bar and space and starting with a bar;
   * shared by the start search and the character loop.
   */
  public final int[] counters;

  /**
   * Creates a reader that can be configured to check the last character as a check digit.
   *
   * @param usingCheckDigit if true, treat the last data character as a check digit, not
   * data, and verify that the checksum passes.
   */
  public Code39Reader(boolean usingCheckDigit) {
    this.usingCheckDigit = usingCheckDigit;
    this.decodedChars = new StringBuilder(20);
    this.counters = new int[9];
  }

  /**
   * Turns nine run widths into a 9-bit pattern with exactly three wide runs, or returns -1. It
   * takes as threshold the smallest width above the previous threshold, marks every wider run as
   * wide (the leftmost run in bit 8), and raises the threshold again while more than three runs
   * are wide. Fewer than three ends with -1. Example: widths 1,1,3,1,1,3,1,3,1 give threshold 1
   * and wide runs at indices 2, 5 and 7, so bits 6, 3 and 1 make 0x4A; each 3*2 is below the total
   * of 9, so 0x4A is returned.
   */
  public static int toNarrowWidePattern(int[] counters) {
    int numCounters = counters.length;
    int maxNarrowCounter = 0;
    int wideCounters;
    do {
      int minCounter = Integer.MAX_VALUE;
      for (int counter : counters) {
        if (counter < minCounter && counter > maxNarrowCounter) {
          minCounter = counter;
        }
      }
      maxNarrowCounter = minCounter;
      wideCounters = 0;
      int totalWideCountersWidth = 0;
      int pattern = 0;
      for (int i = 0; i < numCounters; i++) {
        int counter = counters[i];
        if (counter > maxNarrowCounter) {
          pattern |= 1 << (numCounters - 1 - i);
          wideCounters++;
          totalWideCountersWidth += counter;
        }
      }
      if (wideCounters == 3) {
        for (int i = 0; i < numCounters && wideCounters > 0; i++) {
          int counter = counters[i];
          if (counter > maxNarrowCounter) {
            wideCounters--;
            // Rejects uneven wide runs: widths 2, 2 and 6 total 10, and 6*2=12 >= 10, so the
            // result is -1. The wideCounters countdown only stops the scan after the third wide
            // run.
            if (counter * 2 >= totalWideCountersWidth) {
              return -1;
            }
          }
        }
        return pattern;
      }
    } while (wideCounters > 3);
    return -1;
  }

  @Override
  public final Result2 decodeRow(int rowNumber,
                                 BitArray row,
                                 Map hints) throws ChecksumException, NotFoundException {

    int[] counters = this.counters;
    // Needed because the previous call leaves widths here and the start search only increments
    // them.
    Arrays.fill(counters, 0);
    StringBuilder result = decodedChars;
    result.setLength(0);

    // Find the start asterisk, preceded by white space of at least half its width
    int width = row.size;
    // Scanning begins at the first bar, so counters[0] always measures a bar and even indices stay
    // bars.
    int rowOffset = row.getNextSet(0);
    int patternLength = counters.length;
    boolean isWhite = false;
    int counterPosition = 0;
    int patternStart = rowOffset;
    int[] start = null;
    for (int i = rowOffset; i < width; i++) {
      // A pixel of the current colour lengthens the current run; a change of colour closes it and
      // moves on to the next run.
      if (row.get(i) != isWhite) {
        counters[counterPosition]++;
      } else {
        // All nine runs are complete here, and the pixel at i already begins a tenth run, so i
        // marks the window's right edge.
        if (counterPosition == patternLength - 1) {
          // The window is taken as the start only if it reads as the start/stop pattern and the
          // row is blank for half the window's width before it, clamped at column 0. For a
          // 40-pixel window starting at 100, pixels 80 to 99 must be unset.
          if (toNarrowWidePattern(counters) == ASTERISK_ENCODING
              && row.isRangeUnset(Math.max(0, patternStart - (i - patternStart) / 2), patternStart)) {
            start = new int[]{patternStart, i};
            break;
          }
          // Otherwise the window slides by one bar and one space so it still starts on a bar: its
          // start moves past those two runs, the other seven shift down, and the last two slots
          // are cleared for refilling.
          patternStart += counters[0] + counters[1];
          System.arraycopy(counters, 2, counters, 0, counterPosition - 1);
          counters[counterPosition - 1] = 0;
          counters[counterPosition] = 0;
          counterPosition--;
        } else {
          counterPosition++;
        }
        // The new run already includes the current pixel, hence 1 rather than 0.
        counters[counterPosition] = 1;
        isWhite = !isWhite;
      }
    }
    if (start == null) {
      throw NotFoundException.getNotFoundInstance();
    }

    // Read off white space
    int nextStart = row.getNextSet(start[1]);
    int end = row.size;

    char decodedChar;
    int lastStart;
    do {
      // recordPattern is expected to refill counters with the nine runs from nextStart; their sum
      // below advances past the character.
      recordPattern(nextStart, row, counters);
      int pattern = toNarrowWidePattern(counters);
      if (pattern < 0) {
        throw NotFoundException.getNotFoundInstance();
      }

      // The asterisk is not part of the character table
      int index = 0;
      // Linear search; an index found here is also the character's position in ALPHABET.
      while (index < CHARACTER_ENCODINGS.length && CHARACTER_ENCODINGS[index] != pattern) {
        index++;
      }
      if (index < CHARACTER_ENCODINGS.length) {
        decodedChar = ALPHABET.charAt(index);
      } else if (pattern == ASTERISK_ENCODING) {
        decodedChar = '*';
      } else {
        throw NotFoundException.getNotFoundInstance();
      }

      result.append(decodedChar);

      // Remembers where the latest character began, so after the loop it points at the stop
      // pattern.
      lastStart = nextStart;
      for (int counter : counters) {
        nextStart += counter;
      }

      // Read off white space
      nextStart = row.getNextSet(nextStart);
    } while (decodedChar != '*');
    result.setLength(result.length() - 1); // remove asterisk

    // Look for whitespace after pattern:
    int lastPatternSize = 0;
    // counters still hold the stop pattern's widths, because the loop exits right after reading
    // it.
    for (int counter : counters) {
      lastPatternSize += counter;
    }
    // Gap between the end of the stop pattern and the next bar. For a 20-pixel stop pattern, any
    // gap under 10 pixels fails below.
    int whiteSpaceAfterEnd = nextStart - lastStart - lastPatternSize;
    // If 50% of last pattern size, following last pattern, is not whitespace, fail
    // (but if it's whitespace to the very end of the image, that's OK)
    if (nextStart != end && whiteSpaceAfterEnd * 2 < lastPatternSize) {
      throw NotFoundException.getNotFoundInstance();
    }

    if (usingCheckDigit) {
      // Sums the ALPHABET positions of every character but the last, and the last must be the
      // character at that sum modulo 43. Example: for A and B, 10 + 11 = 21, so the check
      // character must be L, and the returned text is AB.
      int max = result.length() - 1;
      if (max < 0) {
        throw NotFoundException.getNotFoundInstance();
      }
      int total = 0;
      for (int i = 0; i < max; i++) {
        total += ALPHABET.indexOf(result.charAt(i));
      }
      if (result.charAt(max) != ALPHABET.charAt(total % 43)) {
        throw ChecksumException.getChecksumInstance();
      }
      result.setLength(max);
    }

    // Empty when the symbol held no data characters, or when the check character was its only one.
    if (result.length() == 0) {
      // false positive
      throw NotFoundException.getNotFoundInstance();
    }

    String resultString = result.toString();

    // The two points lie mid-way across the start pattern and mid-way across the stop pattern,
    // both at rowNumber.
    float left = (start[1] + start[0]) / 2.0f;
    float right = lastStart + lastPatternSize / 2.0f;
    Result2 decoded = new Result2(
        resultString,
        null,
        // ResultPoint[] resultPoints
        new ResultPoint[]{new ResultPoint(left, rowNumber), new ResultPoint(right, rowNumber)},
        BarcodeFormat.CODE_39);
    decoded.putMetadata(ResultMetadataType.SYMBOLOGY_IDENTIFIER, "]A0");
    return decoded;
  }
}
