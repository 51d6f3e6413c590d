/*
 * Scores a capture format by its log distance from a target. Variant 0 compares the aspect ratio,
 * width divided by height; any other variant compares the pixel count. The score |ln(value /
 * target)| is 0 for an exact match, and being off by a given factor scores the same whether above
 * or below.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class LogRatioFunction implements Function1<UsbCaptureFormat, Double> {
    public final int variant;
    public final double target;

    public LogRatioFunction(double target, int variant) {
        this.variant = variant;
        this.target = target;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Double invoke(UsbCaptureFormat fmt) {
        int variant = this.variant;
        double target = this.target;
        switch (variant) {
            case 0:
                // The cast makes the division use doubles, so 16:9 is not cut to an integer. For
                // example, 1920×1080 against a target of 16/9 scores 0.
                return Double.valueOf(Math.abs(Math.log((double) fmt.getWidth() / fmt.getHeight() / target)));
            default:
                // width is cast before multiplying, so the product is a double and cannot overflow
                // int. A pixel count double or half the target both score ln 2 ≈ 0.693.
                return Double.valueOf(Math.abs(Math.log((double) fmt.getWidth() * fmt.getHeight() / target)));
        }
    }
}
