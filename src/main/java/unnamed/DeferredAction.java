/*
 * Deferred Function0 whose type code picks the work: types 0 and 1 report first and second as a
 * new size to a FrameObserver target, and any other type builds a log message from a Size target
 * and the two ints.
 */
package unnamed;

import android.util.Size;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DeferredAction implements Function0 {
    public final int type;
    public final int second;
    public final int first;
    public final Object target;

    /**
     * Argument order differs from field order: i becomes first, i2 becomes second and i3 becomes
     * the type code.
     */
    public DeferredAction(int i, int i2, int i3, Object obj) {
        this.type = i3;
        this.target = obj;
        this.first = i;
        this.second = i2;
    }

    @Override
    public final Object invoke() {
        int i = this.type;
        int i2 = this.second;
        int i3 = this.first;
        Object obj = this.target;
        switch (i) {
            case 0:
                ((FrameObserver) obj).onTextureSizeChanged(i3, i2);
                return Unit.INSTANCE;
            case 1:
                ((FrameObserver) obj).onTextureSizeChanged(i3, i2);
                return Unit.INSTANCE;
            default:
                Size size = (Size) obj;
                // The FBO creation log line (size, framebuffer = first, texture = second) is
                // returned in place of Unit.
                return "创建 FBO size=" + size.getWidth() + "x" + size.getHeight() + " framebuffer=" + i3 + " texture=" + i2;
        }
    }
}
