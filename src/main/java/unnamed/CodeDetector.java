/*
 * Geometry helpers over a BitMatrix: a bounds test, interpolation and nudging of result points,
 * and a line walk that counts colour changes. The constructor also builds an AlignmentFinder on
 * the same image, which may fail with NotFoundException.
 */
package unnamed;

import com.google.zxing.NotFoundException;

/**
 * Point and line helpers for finding a code in a bit matrix image.
 */
public final class CodeDetector {

    public final BitMatrix image;
    public final AlignmentFinder alignmentFinder;

    public CodeDetector(BitMatrix image) throws NotFoundException {
        this.image = image;
        this.alignmentFinder = new AlignmentFinder(image);
    }

    /**
     * Moves 1/(i+1) of the way from pattern toward ptB: pattern (0,0), ptB (10,20) and i 1 give
     * (5,10); i 0 returns ptB's position.
     */
    public static ResultPoint interpolate(ResultPoint pattern, ResultPoint ptB, int i) {
        return new ResultPoint(pattern.x + (ptB.x - pattern.x) / (float) (i + 1), pattern.y + (ptB.y - pattern.y) / (float) (i + 1));
    }

    public final boolean isInside(ResultPoint resultPoint) {
        float x = resultPoint.x;
        // x may equal 0 but y must exceed 0, so points on the top row count as outside.
        if (x >= 0.0f && x <= (float) (this.image.width - 1)) {
            float y = resultPoint.y;
            if (y > 0.0f && y <= (float) (this.image.height - 1)) {
                return true;
            }
        }
        return false;
    }

    public static ResultPoint nudgeOutward(ResultPoint finderPattern, float horizontalOffset, float verticalOffset) {
        // Pushes each coordinate one pixel away from the given centre; point (3,8) against centre
        // (5,5) becomes (2,9), and a coordinate equal to the centre grows by one.
        return new ResultPoint(finderPattern.x < horizontalOffset ? finderPattern.x - 1.0f : finderPattern.x + 1.0f, finderPattern.y < verticalOffset ? finderPattern.y - 1.0f : finderPattern.y + 1.0f);
    }

    /** Counts black/white changes along the line between two points (Bresenham walk). */
    public final int countTransitions(ResultPoint from, ResultPoint to) {
        int fromX = (int) from.x;
        int fromY = (int) from.y;
        int toX = (int) to.x;
        int toY = Math.min(image.height - 1, (int) to.y);
        // Steep lines swap x and y so the loop always steps along the longer axis; each pixel read
        // swaps them back.
        boolean isSteep = Math.abs(toY - fromY) > Math.abs(toX - fromX);
        if (isSteep) {
            int temp = fromX;
            fromX = fromY;
            fromY = temp;
            temp = toX;
            toX = toY;
            toY = temp;
        }
        int dx = Math.abs(toX - fromX);
        int dy = Math.abs(toY - fromY);
        int error = -dx / 2;
        int ystep = fromY < toY ? 1 : -1;
        int xstep = fromX < toX ? 1 : -1;
        int transitions = 0;
        boolean inBlack = image.get(isSteep ? fromY : fromX, isSteep ? fromX : fromY);
        // The start pixel is compared with itself and the loop stops before toX, so the end pixel
        // is never sampled; a row B W W B walked from x 0 to 4 counts 2.
        for (int x = fromX, y = fromY; x != toX; x += xstep) {
            boolean isBlack = image.get(isSteep ? y : x, isSteep ? x : y);
            if (isBlack != inBlack) {
                transitions++;
                inBlack = isBlack;
            }
            error += dy;
            if (error > 0) {
                if (y == toY) {
                    break;
                }
                y += ystep;
                error -= dx;
            }
        }
        return transitions;
    }
}
