/*
 * Measures module size and searches for a small pattern in a bit image. estimateModuleSize traces
 * pixel lines between two points using sizeOfBlackWhiteBlackRunBothWays. That method runs
 * sizeOfBlackWhiteBlackRun forward, then again along a line mirrored through the start and clipped
 * to the image. find scans rows of a window around an expected position for white-black-white runs
 * and passes candidates to a FinderPatternFinder built over that window. find reads resultCallback
 * when it builds its finder, so set the callback first.
 */
package unnamed;

import com.google.zxing.NotFoundException;

import java.util.ArrayList;

/**
 * Locates black-white-black patterns in a {@link BitMatrix} and estimates module sizes from them.
 */
public class FinderPatternLocator {

  public final BitMatrix image;

  /**
   * Passed to each FinderPatternFinder that find creates; a change affects only later calls to
   * find.
   */
  public ResultPointCallback resultCallback;

  public FinderPatternLocator(BitMatrix image) {
    this.image = image;
  }

  /**
   * If one direction gives NaN the other is used alone, and if both do the result is NaN. The last
   * line is the mean of the two runs divided by 7, which matches the single-run branches. Example:
   * runs of 28 and 30 give 58 / 14 ≈ 4.14.
   */
  public final float estimateModuleSize(CoroutineErrorHandler topLeft, CoroutineErrorHandler topRight) {
    float vSize = sizeOfBlackWhiteBlackRunBothWays((int) topLeft.x, (int) topLeft.y, (int) topRight.x, (int) topRight.y);
    // Swapping the endpoints centres this measurement on topRight instead of topLeft.
    float hSize = sizeOfBlackWhiteBlackRunBothWays((int) topRight.x, (int) topRight.y, (int) topLeft.x, (int) topLeft.y);
    if (Float.isNaN(vSize)) {
      return hSize/7.0f;
    }
    if (Float.isNaN(hSize)) {
      return vSize/7.0f;
    }
    // Average the two results
    return (vSize + hSize) / 14.0f;
  }

  /**
   * Returns the first candidate the finder confirms during the scan, or else the first stored
   * possible center. Throws NotFoundException when the clipped window is under three module sizes
   * in either direction, or when no candidate exists.
   */
  public final FinderPattern find(float moduleSize, float halfWindowRatio, int startX, int startY) throws NotFoundException {
    // Search a window around the starting point; it must span at least 3 modules each way
    int searchRadius = (int) (moduleSize * halfWindowRatio);
    // Example: moduleSize 4 and halfWindowRatio 3 give radius 12, so at startX 100 the window
    // starts at 88 with width 24, above the minimum of 12. Clipping near an image edge shrinks the
    // width, and that can trip the check.
    int minX = Math.max(0, startX - searchRadius);
    int width = Math.min(image.width - 1, startX + searchRadius) - minX;
    if (width < moduleSize * 3) {
      throw NotFoundException.getNotFoundInstance();
    }
    int minY = Math.max(0, startY - searchRadius);
    int height = Math.min(image.height - 1, startY + searchRadius) - minY;
    if (height < moduleSize * 3) {
      throw NotFoundException.getNotFoundInstance();
    }

    FinderPatternFinder finderPatternFinder = new FinderPatternFinder(image,
            minX,
            minY,
            width,
            height,
            moduleSize,
            resultCallback);
    int searchStartX = finderPatternFinder.startX;
    int maxX = finderPatternFinder.width + searchStartX;
    int searchHeight = finderPatternFinder.height;
    int middleY = searchHeight / 2 + finderPatternFinder.startY;
    // Counts are white, black, white. Leading white is skipped, so the first black pixel moves
    // state 0 to state 1.
    int[] stateCount = new int[3];
    for (int row = 0; row < searchHeight; row++) {
      // Alternate rows below and above the middle, moving outwards
      int y = ((row & 1) == 0 ? (row + 1) / 2 : -((row + 1) / 2)) + middleY;
      // Counts restart on every row, so runs never join across rows.
      stateCount[0] = 0;
      stateCount[1] = 0;
      stateCount[2] = 0;
      int x;
      // Skip leading white pixels
      for (x = searchStartX; x < maxX && !image.get(x, y); x++) {}
      int currentState = 0;
      for (; x < maxX; x++) {
        if (image.get(x, y)) {
          if (currentState == 1) {
            stateCount[1]++;
          } else if (currentState == 2) {
            // A black pixel in state 2 closes the trailing white run, so the triple is complete
            // and x is just past it.
            if (finderPatternFinder.foundPatternCross(stateCount)) {
              FinderPattern confirmed = finderPatternFinder.handlePossibleCenter(y, x, stateCount);
              if (confirmed != null) {
                return confirmed;
              }
            }
            // The trailing white becomes the new leading white and this pixel starts a new black
            // run, so overlapping triples are still tested.
            stateCount[0] = stateCount[2];
            stateCount[1] = 1;
            stateCount[2] = 0;
            currentState = 1;
          } else {
            currentState++;
            stateCount[currentState]++;
          }
        } else {
          // A white pixel after black moves to state 2; in state 0 or 2 it just lengthens the
          // current white run.
          if (currentState == 1) {
            currentState++;
          }
          stateCount[currentState]++;
        }
      }
      // A triple whose trailing white reaches the window edge is tested here, with maxX as its
      // end.
      if (finderPatternFinder.foundPatternCross(stateCount)) {
        FinderPattern confirmed = finderPatternFinder.handlePossibleCenter(y, maxX, stateCount);
        if (confirmed != null) {
          return confirmed;
        }
      }
    }
    // Fallback when no row produced a confirmed candidate; only the first stored entry is
    // returned.
    ArrayList possibleCenters = finderPatternFinder.possibleCenters;
    if (possibleCenters.isEmpty()) {
      throw NotFoundException.getNotFoundInstance();
    }
    return (FinderPattern) possibleCenters.get(0);
  }

  /**
   * Walks the pixel line toward (toX, toY) and returns CenterMath.centerFromEnd for the point
   * where a black, white, black sequence ends, or NaN if the line ends first. If the start pixel
   * is white, state 0 ends at once and the first run is empty.
   */
  public final float sizeOfBlackWhiteBlackRun(int fromX, int fromY, int toX, int toY) {
    // Mild variant of Bresenham's algorithm
    boolean steep = Math.abs(toY - fromY) > Math.abs(toX - fromX);
    // The swap makes x the axis with the larger change, so each x step visits one pixel and y
    // moves at most once per step.
    if (steep) {
      int temp = fromX;
      fromX = fromY;
      fromY = temp;
      temp = toX;
      toX = toY;
      toY = temp;
    }

    int dx = Math.abs(toX - fromX);
    int dy = Math.abs(toY - fromY);
    // Starting error at -dx/2 makes y change about halfway through each span, so the line rounds
    // to the nearest pixel.
    int error = -dx / 2;
    int xstep = fromX < toX ? 1 : -1;
    int ystep = fromY < toY ? 1 : -1;

    // In black pixels, looking for white, first or second time.
    int state = 0;
    // Loop up until x == toX, but not beyond
    int xLimit = toX + xstep;
    for (int x = fromX, y = fromY; x != xLimit; x += xstep) {
      // Coordinates are swapped back only for image access; x and y stay swapped when passed to
      // centerFromEnd.
      int realX = steep ? y : x;
      int realY = steep ? x : y;

      // Does current pixel mean we have moved white to black or vice versa?
      // Scanning black in state 0,2 and white in state 1, so if we find the wrong
      // color, advance to next state or end if we are in state 2 already
      if ((state == 1) == image.get(realX, realY)) {
        if (state == 2) {
          return CenterMath.centerFromEnd(x, y, fromX, fromY);
        }
        state++;
      }

      error += dy;
      if (error > 0) {
        // Stops the walk rather than let y pass toY.
        if (y == toY) {
          break;
        }
        y += ystep;
        error -= dx;
      }
    }
    // Found black-white-black; give the benefit of the doubt that the next pixel outside the image
    // is "white" so this last point at (toX+xStep,toY) is the right ending. This is really a
    // small approximation; (toX+xStep,toY+yStep) might be really correct. Ignore this.
    if (state == 2) {
      // Uses xLimit, one step beyond toX, as the end of the last black run.
      return CenterMath.centerFromEnd(xLimit, toY, fromX, fromY);
    }
    // else we didn't find even black-white-black; no estimate is really possible
    return Float.NaN;
  }

  /**
   * @param fromX start x
   * @param fromY start y
   * @param toX end x
   * @param toY end y
   * @return the combined run length measured in both directions
   */
  public final float sizeOfBlackWhiteBlackRunBothWays(int fromX, int fromY, int toX, int toY) {
    // Both runs start at (fromX, fromY); the second follows the line mirrored through that point.
    float result = sizeOfBlackWhiteBlackRun(fromX, fromY, toX, toY);

    // Now count other way -- don't run off image though of course
    float scale = 1.0f;
    // The mirrored end is clipped to the image, and the other coordinate is scaled by the same
    // factor to keep the direction. Example: (10, 40) to (30, 60) mirrors to (-10, 20); x clips to
    // 0 with scale 10 / 20 = 0.5, so y becomes 40 - 20 × 0.5 = 30.
    int otherToX = fromX - (toX - fromX);
    if (otherToX < 0) {
      scale = fromX / (float) (fromX - otherToX);
      otherToX = 0;
    } else if (otherToX >= image.width) {
      scale = (image.width - 1 - fromX) / (float) (otherToX - fromX);
      otherToX = image.width - 1;
    }
    int otherToY = (int) (fromY - (toY - fromY) * scale);

    // y is then clipped the same way, and x is rescaled from its already clipped value.
    scale = 1.0f;
    if (otherToY < 0) {
      scale = fromY / (float) (fromY - otherToY);
      otherToY = 0;
    } else if (otherToY >= image.height) {
      scale = (image.height - 1 - fromY) / (float) (otherToY - fromY);
      otherToY = image.height - 1;
    }
    otherToX = (int) (fromX + (otherToX - fromX) * scale);

    result += sizeOfBlackWhiteBlackRun(fromX, fromY, otherToX, otherToY);

    // Middle pixel is double-counted this way; subtract 1
    return result - 1.0f;
  }
}
