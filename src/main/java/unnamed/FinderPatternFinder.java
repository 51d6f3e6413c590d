/*
 * Cross-checks a candidate finder pattern vertically in a binary image and collects confirmed
 * centers. Given three horizontal run lengths ending at column x in row y, findPatternCenter scans
 * the column through the middle of the runs. It checks the vertical runs against the horizontal
 * ones and the expected module size, then merges with a nearby stored center or stores a new one.
 * The shared stateCount buffer is reset on every call, so calls must not overlap.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

final class FinderPatternFinder {
    public final ArrayList possibleCenters;
    public final int[] stateCount;
    public final int startX;
    public final int startY;
    public final int width;
    public final int height;
    public final BitMatrix image;
    /**
     * Expected module width in pixels, the yardstick for isValidRatio.
     */
    public final float moduleSize;
    public final ResultPointCallback resultPointCallback;
    
    public FinderPatternFinder(BitMatrix bitMatrix, int startX, int startY,
                        int width, int height, float moduleSize, ResultPointCallback resultPointCallback) {
        image = bitMatrix;
        possibleCenters = new ArrayList(5);
        this.startX = startX;
        this.startY = startY;
        this.width = width;
        this.height = height;
        this.moduleSize = moduleSize;
        stateCount = new int[3];
        this.resultPointCallback = resultPointCallback;
    }
    
    /**
     * @param stateCountBuffer count of pixels in each state
     * @return {@code true} if every count lies within half a module size of the module size
     */
    public final boolean isValidRatio(int[] stateCountBuffer) {
        // With moduleSize 4 the gap must stay below 2, so runs of 3, 4 and 5 pass while 2 or 6
        // fail.
        float maxVariance = moduleSize / 2.0f;
        for(int i = 0; i < 3; i++) {
            if(Math.abs(moduleSize - stateCountBuffer[i]) >= maxVariance) {
                return false;
            }
        }
        return true;
    }
    
    public final FinderPattern findPatternCenter(int y, int x, int[] ratios) {
        int totalModuleSize = ratios[0] + ratios[1] + ratios[2];
        // With ratios {3, 4, 3} ending at x = 20, centerX = 20 - 3 - 2 = 15, the middle of the
        // centre run.
        float centerX = (float) (x - ratios[2] - ratios[1] / 2.0f);
        // Any vertical run longer than twice the horizontal middle run aborts the check.
        int maxCount = 2 * ratios[1];

        BitMatrix image = this.image;
        int height = image.height;

        this.stateCount[0] = 0;
        this.stateCount[1] = 0;
        this.stateCount[2] = 0;

        int j;
        // Scan up through the black center
        for(j = y; j >= 0 && image.get((int)centerX, j); --j) {
            if(this.stateCount[1] > maxCount) {
                break;
            }
            int[] stateCount = this.stateCount;
            int state = 1;
            stateCount[state] += 1;
        }
        float centerY = Float.NaN;
        // Black reaching the top edge rejects the candidate, though the upper white run may end at
        // the edge.
        if(j >= 0 && stateCount[1] <= maxCount) {
            // Continue up through the white border
            for(; j >= 0 && !image.get((int)centerX, j); --j) {
                if(this.stateCount[0] > maxCount) {
                    break;
                }
                int[] stateCount = this.stateCount;
                int state = 0;
                stateCount[state] += 1;
            }
            if(stateCount[0] <= maxCount) {
                // Scan down through the black center
                for(j = y + 1; j < height && image.get((int)centerX, j); ++j) {
                    if(this.stateCount[1] > maxCount) {
                        break;
                    }
                    int[] stateCount = this.stateCount;
                    int state = 1;
                    stateCount[state] += 1;
                }
                // Black running down to the bottom edge also rejects the candidate.
                if(j != height) {
                    if(stateCount[1] <= maxCount) {
                        // Continue down through the white border
                        for(; j < height && !image.get((int)centerX, j); ++j) {
                            if(this.stateCount[2] > maxCount) {
                                break;
                            }
                            int[] stateCount = this.stateCount;
                            int state = 2;
                            stateCount[state] += 1;
                        }
                        if(stateCount[2] <= maxCount) {
                            int[] stateCount = this.stateCount;
                            int stateEstimatedModuleSize = stateCount[0] + stateCount[1] + stateCount[2];
                            // The vertical total must be within 40% of the horizontal one: for a
                            // horizontal total of 10, a vertical total of 12 passes (10 < 20) but
                            // 15 fails (25 > 20).
                            if (5 * Math.abs(stateEstimatedModuleSize - totalModuleSize) < 2 * totalModuleSize && isValidRatio(stateCount)) {
                                // j is just below the lower white run, so backing over it and half
                                // the black run gives the centre row.
                                centerY = (j - stateCount[2] - stateCount[1] / 2.0f);
                            }
                        }
                    }
                }
            }
        }
        // NaN marks any failed check; in that case nothing is stored and null is returned.
        if(!Float.isNaN(centerY)) {
            float averageModuleSize = (ratios[0] + ratios[1] + ratios[2]) / 3.0f;
            Iterator iterator = possibleCenters.iterator();
            while(iterator.hasNext()) {
                FinderPattern center = (FinderPattern) iterator.next();
                // A stored center counts as the same pattern if it is within one average module on
                // both axes and the module sizes differ by at most one pixel or by at most the
                // stored size.
                if(Math.abs(centerY - center.y) <= averageModuleSize &&
                	Math.abs(centerX - center.x) <= averageModuleSize) {
                    float moduleSizeDiff = Math.abs(averageModuleSize - center.estimatedModuleSize);
                    if(moduleSizeDiff <= 1.0f || moduleSizeDiff <= center.estimatedModuleSize) {
                        // The averaged pattern is returned but not written back to the list.
                        return new FinderPattern((centerX + center.x) / 2.0f, (centerY + center.y) / 2.0f, (averageModuleSize + center.estimatedModuleSize) / 2.0f);
                    }
                }
            }
            possibleCenters.add(new FinderPattern(centerX, centerY, averageModuleSize));
            if(resultPointCallback != null) {
                resultPointCallback.foundPossibleResultPoint();
            }
            // New centers are reported through the callback, yet only a repeat sighting returns a
            // pattern.
            return null;
        }
        return null;
    }
}
