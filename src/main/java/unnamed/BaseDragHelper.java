/*
 * Drag bookkeeping for a layout that moves its children with the finger: the drag state, the
 * captured view and its pointer, each pointer's first and last position, the velocity tracker and
 * a scroller for settling. The layout runs the touch handling itself and asks the callback how far
 * a child may move. No edge is tracked, so edge drags are never reported.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

public class BaseDragHelper {
    private static final int IDLE = 0;
    private static final int DRAGGING = 1;
    private static final int NO_POINTER = -1;

    public final ViewGroup parentView;
    public final DragCallback callback;
    public final OverScroller scroller;
    private final int touchSlop;

    public int state = IDLE;
    public View capturedView;
    public int activePointerId = NO_POINTER;
    public VelocityTracker velocityTracker;

    public float[] initialX;
    public float[] initialY;
    public float[] lastX;
    public float[] lastY;
    public int[] initialEdgesTouched;
    private int pointersDown;

    public final Runnable setIdleRunnable = () -> setDragState(IDLE);

    public BaseDragHelper(Context context, ViewGroup parentView, DragCallback callback) {
        this.parentView = parentView;
        this.callback = callback;
        this.scroller = new OverScroller(context);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragState(int newState) {
        parentView.removeCallbacks(setIdleRunnable);
        if (state != newState) {
            state = newState;
            if (newState == IDLE) {
                capturedView = null;
            }
        }
    }

    /** Takes the view for the pointer; a null view is not taken. */
    public boolean tryCaptureView(View toCapture, int pointerId) {
        if (toCapture == null) {
            return false;
        }
        capturedView = toCapture;
        activePointerId = pointerId;
        setDragState(DRAGGING);
        return true;
    }

    /** Forgets every pointer and the velocity tracker, ready for a new gesture. */
    public void cancel() {
        activePointerId = NO_POINTER;
        if (initialX != null) {
            java.util.Arrays.fill(initialX, 0);
            java.util.Arrays.fill(initialY, 0);
            java.util.Arrays.fill(lastX, 0);
            java.util.Arrays.fill(lastY, 0);
            java.util.Arrays.fill(initialEdgesTouched, 0);
        }
        pointersDown = 0;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /** Lets the captured view go; the layout reports the release itself. */
    public void endDrag() {
        if (state == DRAGGING) {
            setDragState(IDLE);
        }
    }

    public void saveInitialPosition(float x, float y, int pointerId) {
        if (initialX == null || initialX.length <= pointerId) {
            int size = pointerId + 1;
            initialX = initialX == null ? new float[size] : java.util.Arrays.copyOf(initialX, size);
            initialY = initialY == null ? new float[size] : java.util.Arrays.copyOf(initialY, size);
            lastX = lastX == null ? new float[size] : java.util.Arrays.copyOf(lastX, size);
            lastY = lastY == null ? new float[size] : java.util.Arrays.copyOf(lastY, size);
            initialEdgesTouched = initialEdgesTouched == null ? new int[size] : java.util.Arrays.copyOf(initialEdgesTouched, size);
        }
        initialX[pointerId] = lastX[pointerId] = x;
        initialY[pointerId] = lastY[pointerId] = y;
        pointersDown |= 1 << pointerId;
    }

    public void saveLastPosition(MotionEvent ev) {
        for (int i = 0; i < ev.getPointerCount(); i++) {
            int pointerId = ev.getPointerId(i);
            if (isPointerTracked(pointerId)) {
                lastX[pointerId] = ev.getX(i);
                lastY[pointerId] = ev.getY(i);
            }
        }
    }

    public void clearPointer(int pointerId) {
        if (initialX == null || !isPointerTracked(pointerId)) {
            return;
        }
        initialX[pointerId] = initialY[pointerId] = lastX[pointerId] = lastY[pointerId] = 0;
        initialEdgesTouched[pointerId] = 0;
        pointersDown &= ~(1 << pointerId);
    }

    public boolean isPointerTracked(int pointerId) {
        return (pointersDown & (1 << pointerId)) != 0;
    }

    /** Whether the finger moved past the touch slop along an axis the child can move on. */
    public boolean checkTouchSlop(View child, float dx, float dy) {
        if (child == null) {
            return false;
        }
        boolean horizontal = callback.horizontalDragRange(child) > 0;
        boolean vertical = callback.verticalDragRange(child) > 0;
        if (horizontal && vertical) {
            return dx * dx + dy * dy > touchSlop * touchSlop;
        } else if (horizontal) {
            return Math.abs(dx) > touchSlop;
        } else if (vertical) {
            return Math.abs(dy) > touchSlop;
        }
        return false;
    }

    public void reportNewEdgeDrags(float dx, float dy, int pointerId) {
    }

    public abstract static class DragCallback {
        public abstract int clampHorizontal(View child, int left);

        public abstract int clampVertical(View child, int top);

        public abstract int horizontalDragRange(View child);

        public abstract int verticalDragRange(View child);

        public abstract void onPositionChanged(int left, View child, int top);
    }
}
