/*
 * Immutable 2D point with float coordinates, equality on exact x and y values, and a static
 * distance helper that delegates to ZXing's MathUtils.
 */
package unnamed;

public class ResultPoint {
    public final float x;
    public final float y;

    public ResultPoint(float f, float f2) {
        this.x = f;
        this.y = f2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof ResultPoint) {
            ResultPoint resultPoint = (ResultPoint) obj;
            if (this.x == resultPoint.x && this.y == resultPoint.y) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The hash combines the float bit patterns as 31 * x + y.
        return Float.floatToIntBits(this.y) + (Float.floatToIntBits(this.x) * 31);
    }

    @Override
    public final String toString() {
        // Prints as (x,y), for example (1.5,2.0).
        return "(" + this.x + ',' + this.y + ')';
    }

    public static float distance(ResultPoint resultPoint, ResultPoint resultPoint2) {
        return com.google.zxing.common.detector.MathUtils.distance(resultPoint.x, resultPoint.y, resultPoint2.x, resultPoint2.y);
    }
}
