/*
 * Alphas of a fade-through for AlphaCrossfadeListener: the first view fades out over the first
 * half of the fraction, the second fades in over the rest.
 */
package unnamed;

final class AlphaUtils {
    static final float THRESHOLD_ALPHA = 0.5f;

    static void computeAlphas(float fraction, float[] alphas) {
        if (fraction <= THRESHOLD_ALPHA) {
            alphas[0] = 1.0f - fraction / THRESHOLD_ALPHA;
            alphas[1] = 0.0f;
        } else {
            alphas[0] = 0.0f;
            alphas[1] = (fraction - THRESHOLD_ALPHA) / (1.0f - THRESHOLD_ALPHA);
        }
    }

    private AlphaUtils() {
    }
}
