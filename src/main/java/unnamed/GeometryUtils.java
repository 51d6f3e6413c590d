/*
 * Float distance helpers, used to find how far a point lies from the farthest corner of a
 * rectangle anchored at the origin.
 */
package unnamed;

public final class GeometryUtils {

    public static float distance(float x1, float y1, float x2, float y2) {
        // Math.hypot works in double without overflow in the squared terms; the result is then
        // narrowed to float.
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    // Largest distance from (x, y) to any corner of the rectangle (0, 0)-(w, h).
    public static float maxCornerDistance(float x, float y, float w, float h) {
        float topLeft = distance(x, y, 0.0f, 0.0f);
        float topRight = distance(x, y, w, 0.0f);
        float bottomRight = distance(x, y, w, h);
        float bottomLeft = distance(x, y, 0.0f, h);
        // The strict comparisons send ties to later corners, which return the same value. For
        // example, (1, 1) in a 4 by 3 rectangle gives about 1.41, 3.16, 3.61 and 2.24, so
        // bottomRight wins.
        if (topLeft > topRight && topLeft > bottomRight && topLeft > bottomLeft) return topLeft;
        if (topRight > bottomRight && topRight > bottomLeft) return topRight;
        if (bottomRight > bottomLeft) return bottomRight;
        return bottomLeft;
    }
}
