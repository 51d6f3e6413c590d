/*
 * Function0 that releases the captured FrameObserver when invoked and returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ReleaseAction implements Function0 {
    public final int mode;
    public final FrameObserver controller;

    public /* synthetic */ ReleaseAction(FrameObserver observer, int index) {
        super();
        this.mode = index;
        this.controller = observer;
    }

    @Override
    public final Object invoke() {
        int currentMode = this.mode;
        FrameObserver observer = controller;
        // Both branches call release, so mode does not change behaviour; every value, including
        // ones other than 0 and 1, ends in release.
        switch (currentMode) {
            case 1:
            default:
                observer.release();
                return Unit.INSTANCE;
            case 0:
                observer.release();
                return Unit.INSTANCE;
        }
    }
}
