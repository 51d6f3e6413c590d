/*
 * Finds a start or stop guard pattern in a bit matrix by matching run lengths. findGuardPattern
 * scans one row, counts alternating set and unset runs, and scores each window of runs with
 * patternVariance. findPatterns searches rows downward in steps of five and walks up to the first
 * row that matches. It then follows the pattern down while both edges stay within four pixels, and
 * returns four corner points or all nulls.
 */
package unnamed;

import com.google.zxing.common.BitMatrix;

import java.util.Arrays;

public final class BarcodeScanner {

   /**
    * Upper bound on patternVariance's result for a window of runs to count as a match.
    */
   private static final float MAX_AVG_VARIANCE = 0.42f;
   /**
    * One run may differ from its expected width by at most this fraction of the unit bar width.
    */
   private static final float MAX_INDIVIDUAL_VARIANCE = 0.8f;

   public static final int[] PARITY_A = {0, 4, 1, 5};
   public static final int[] PARITY_B = {6, 2, 7, 3};
   public static final int[] START_GUARD = {8, 1, 1, 1, 1, 1, 1, 3};
   public static final int[] STOP_GUARD = {7, 1, 1, 3, 1, 1, 1, 2, 1};
   public static final int[] ROTATION_DEGREES = {0, 180, 270, 90};

   /**
    * Returns the first and last x of the first matching window in row y, or null. counters is
    * scratch space and must be as long as pattern. distance is an exclusive x limit, not a width
    * measured from xStart.
    */
   public static int[] findGuardPattern(BitMatrix row,
           int xStart,
           int y,
           int distance,
           int[] pattern,
           int[] counters) {
      Arrays.fill(counters, 0, counters.length, 0);
      int x = xStart;
      int step = 0;
      // step back over at most three set pixels before the start position
      while (row.get(x, y) && x > 0 && ++step < 4) {
         x--;
      }
      int __scanline_xLimit = distance;
      int __scanline_counterPosition = 0;
      int __scanline_patternStart = x;
      boolean __scanline_isWhite = false;
      final int[] __scanline_barCounters = counters;

      // Each pixel whose colour matches the current run lengthens that run. A change of colour
      // either starts the next counter or, once every counter is filled, tests the whole window.
      // The first run counts set pixels because isWhite starts false.
      for (x = x; x < __scanline_xLimit; x++) {
         if (row.get(x, y) != __scanline_isWhite) {
            __scanline_barCounters[__scanline_counterPosition]++;
         } else {
            if (__scanline_counterPosition == pattern.length - 1) {
               if (patternVariance(__scanline_barCounters, pattern) < MAX_AVG_VARIANCE) {
                  return new int[]{__scanline_patternStart, x};
               }
               // A failed window slides forward by one set run and one unset run, so it still
               // begins on a set run. For an 8-run pattern, counters 2..7 move to 0..5, 6 and 7
               // are cleared, and the position drops to 6 for the new run.
               __scanline_patternStart += __scanline_barCounters[0] + __scanline_barCounters[1];
               System.arraycopy(__scanline_barCounters, 2, __scanline_barCounters, 0, pattern.length - 1 - 1);
               __scanline_barCounters[pattern.length - 1 - 1] = 0;
               __scanline_barCounters[pattern.length - 1] = 0;
               __scanline_counterPosition--;
            } else {
               __scanline_counterPosition++;
            }
            __scanline_barCounters[__scanline_counterPosition] = 1;
            __scanline_isWhite = !__scanline_isWhite;
         }
      }

      // A pattern can end exactly at the limit, so a full window is tested once more, ending at
      // the last scanned pixel.
      if (__scanline_counterPosition == pattern.length - 1 && patternVariance(__scanline_barCounters, pattern) < MAX_AVG_VARIANCE) {
         return new int[]{__scanline_patternStart, x - 1};
      } else {
         return null;
      }
   }

   public static ResultPoint[] findPatterns(BitMatrix matrix, int height, int width, int y, int startX, int tolerance,
           int[] pattern) {
      // Slots 0 and 1 hold the left and right edges on the first row; slots 2 and 3 hold them on
      // the last row.
      ResultPoint[] result = new ResultPoint[4];
      int counters[] = new int[pattern.length];
      int startRow;
      boolean startFound;

      while (true) {
         if (y >= height) {
            startRow = y;
            startFound = false;
            break;
         }
         int range[] = findGuardPattern(matrix, startX, y, width, pattern, counters);
         if (range != null) {
            // walk upwards to the first row that still contains the pattern
            while (true) {
               startRow = y;
               if (startRow <= 0) {
                  break;
               }
               y = startRow - 1;
               int nextRange[] = findGuardPattern(matrix, startX, y, width, pattern, counters);
               if (nextRange == null) {
                  break;
               }
               range = nextRange;
            }
            result[0] = new ResultPoint(range[0], startRow);
            result[1] = new ResultPoint(range[1], startRow);
            startFound = true;
            break;
         }
         // Rows with no match are skipped five at a time for a coarse search.
         y += 5;
      }

      int i = startRow + 1;
      if (startFound) {
         // Tracking follows the most recently matched range, and each row is scanned from its left
         // edge.
         int stopRange[] = {(int) result[0].x, (int) result[1].x};
         int skipped = 0;
         for (; i < height; i++) {
            int range[] = findGuardPattern(matrix, stopRange[0], i, width, pattern, counters);
            if (range != null && Math.abs(stopRange[0] - range[0]) < 5 && Math.abs(stopRange[1] - range[1]) < 5) {
               stopRange = range;
               skipped = 0;
            } else {
               // After a match, 26 consecutive misses are tolerated; the 27th ends the loop. The
               // subtraction below then lands back on the last matched row. If the last match is
               // at m, the break comes at m+27, and m+27-27 gives m.
               if (skipped > 25) {
                  break;
               }
               skipped++;
            }
         }

         i -= skipped + 1;
         result[2] = new ResultPoint(stopRange[0], i);
         result[3] = new ResultPoint(stopRange[1], i);
      }

      // When the pattern spans fewer than tolerance rows, or no start was found, all four points
      // are cleared.
      if (i - startRow < tolerance) {
         Arrays.fill(result, null);
      }
      return result;
   }

   /**
    * Sums both arrays and computes the width of one pattern unit, then sums each run's absolute
    * distance from its scaled width. For counters {2,3,5} and pattern {1,1,3}: the unit is 10/5=2,
    * the scaled widths are {2,2,6}, and the variances {0,1,1} sum to 2. The result 2/10=0.2 passes
    * the 0.42 limit.
    */
   public static float patternVariance(int[] counters, int[] pattern) {
      int total = 0;
      int patternLength = 0;
      for (int i = 0; i < counters.length; i++) {
         total += counters[i];
         patternLength += pattern[i];
      }
      if (total < patternLength) {
         // If we don't even have one pixel per unit of bar width, assume this
         // is too small to reliably match, so fail:
         return Float.POSITIVE_INFINITY;
      }
      float unitBarWidth = (float) total / patternLength;
      float maxIndividualVariance = MAX_INDIVIDUAL_VARIANCE * unitBarWidth;

      float totalVariance = 0.0f;
      for (int x = 0; x < counters.length; x++) {
         int counter = counters[x];
         float scaledPattern = pattern[x] * unitBarWidth;
         float variance = counter > scaledPattern ? counter - scaledPattern : scaledPattern - counter;
         if (variance > maxIndividualVariance) {
            return Float.POSITIVE_INFINITY;
         }
         totalVariance += variance;
      }
      return totalVariance / total;
   }
}
