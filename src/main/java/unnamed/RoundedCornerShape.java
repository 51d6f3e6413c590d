/*
 * Passes the path the point (0, size*factor) and a square of side 2*size*factor, both with angles
 * 180 and 90; size 8 and factor 0.5 give 4 and 8.
 */
package unnamed;

public class RoundedCornerShape extends CornerTreatment {
    @Override
    public final void buildCornerPath(com.google.android.material.shape.f path, float factor, float size) {
        path.f(0.0f, size * factor, 180.0f, 90.0f);
        float arcSize = size * 2.0f * factor;
        path.a(0.0f, 0.0f, arcSize, arcSize, 180.0f, 90.0f);
    }
}
