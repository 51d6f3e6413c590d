/*
 * Tracks touch pointers over a StickerDragLayout and decides when one of its direct children is
 * captured and when it is released. Per-pointer down positions, last positions and edge flags live
 * in parallel arrays indexed by pointer id. The pointersDown bitmask records which ids currently
 * hold data, so saveInitialPosition must run for a pointer before saveLastPosition will update it.
 * tryCaptureView stores the captured child and active pointer and sets state 1. endDrag reports
 * the release through the layout and returns state 1 to 0, and cancel wipes all pointer data and
 * the velocity tracker.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

import java.util.Arrays;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag.StickerDragLayout;

public class StickerDragHelper {
    /**
     * Bitmask of the parent edges lying within edgeSize of each pointer's down point, written by
     * saveInitialPosition.
     */
    public int[] initialEdgesTouched;
    public float[] initialX;
    public float[] initialY;
    /**
     * Grown, copied and zeroed together with the other per-pointer arrays, so all of them keep the
     * same length.
     */
    public int[] edgeDragsInProgress;
    public float[] lastY;
    public int[] edgeDragsLocked;
    public final OverScroller scroller;
    public VelocityTracker velocityTracker;
    public final float maxFlingVelocity;
    public final BaseDragHelper.DragCallback callback;
    /**
     * -1 means no active pointer; cancel restores it.
     */
    public int activePointerId = -1;
    /**
     * Set to 1 when a view is captured; moving to 0 also clears capturedView.
     */
    public int state;
    /**
     * Edge band width in pixels, derived from density in the constructor.
     */
    public final int edgeSize;
    /**
     * Bit n is set while pointer id n has saved positions; the same ids index the per-pointer
     * arrays.
     */
    public int pointersDown;
    public float[] lastX;
    public View capturedView;
    public final int touchSlop;
    public final StickerDragLayout parentView;
    /**
     * Computes (t-1)^5+1, which starts fast and eases out: 0 maps to 0, 1 maps to 1, and 0.5 maps
     * to 0.96875.
     */
    public static final Interpolator scrollInterpolator = new Interpolator() {
        @Override // android.animation.TimeInterpolator
        public float getInterpolation(float input) {
            float input2 = input - 1.0f;
            return (input2 * input2 * input2 * input2 * input2) + 1.0f;
        }
    };
    /**
     * Puts the helper back into state 0 when run; setDragState removes any pending post of this
     * runnable before every state change.
     */
    public final Runnable setIdleRunnable = new Runnable() {
        @Override // java.lang.Runnable
        public void run() {
            StickerDragHelper.this.setDragState(0);
        }
    };

    public static abstract class DragCallback {
    }

    /**
     * Decides whether a move of (dx, dy2) leaves the touch slop, testing only the axes the
     * callback reports as draggable for this child. Example with touchSlop 8 and dx = dy2 = 6:
     * with both axes draggable, 36+36 = 72 > 64, so the result is true. With only the horizontal
     * axis draggable, |6| > 8 fails, so it is false.
     */
    public final boolean checkTouchSlop(View childView, float dx, float dy2) {
        int horizontalDragRange;
        int verticalDragRange;
        // A null child, or a child with no positive drag range on either axis, never counts as
        // past the slop.
        if (childView == null) {
            return false;
        }
        if (this.callback.horizontalDragRange(childView) > 0) {
            horizontalDragRange = 1;
        } else {
            horizontalDragRange = 0;
        }
        if (this.callback.verticalDragRange(childView) > 0) {
            verticalDragRange = 1;
        } else {
            verticalDragRange = 0;
        }
        if (horizontalDragRange != 0 && verticalDragRange != 0) {
            if ((dx * dx) + (dy2 * dy2) > this.touchSlop * this.touchSlop) {
                return true;
            }
            return false;
        } else if (horizontalDragRange != 0) {
            if (Math.abs(dx) > this.touchSlop) {
                return true;
            }
            return false;
        } else if (verticalDragRange == 0 || Math.abs(dy2) <= this.touchSlop) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Forgets one pointer's data and clears its bit. Nothing happens if the arrays were never
     * allocated or the bit is already clear.
     */
    public final void clearPointer(int i) {
        float[] fArr = this.initialX;
        if (fArr != null) {
            int i2 = this.pointersDown;
            int i3 = 1 << i;
            if ((i2 & i3) != 0) {
                fArr[i] = 0.0f;
                this.initialY[i] = 0.0f;
                this.lastX[i] = 0.0f;
                this.lastY[i] = 0.0f;
                this.initialEdgesTouched[i] = 0;
                this.edgeDragsInProgress[i] = 0;
                this.edgeDragsLocked[i] = 0;
                this.pointersDown = (~i3) & i2;
            }
        }
    }

    /**
     * Resets all pointer tracking and releases the VelocityTracker. Calling it repeatedly is
     * harmless, because every step checks for null first.
     */
    public final void cancel() {
        this.activePointerId = -1;
        float[] fArr = this.initialX;
        // The arrays are allocated lazily by saveInitialPosition, so they may still be null here.
        if (fArr != null) {
            Arrays.fill(fArr, 0.0f);
            Arrays.fill(this.initialY, 0.0f);
            Arrays.fill(this.lastX, 0.0f);
            Arrays.fill(this.lastY, 0.0f);
            Arrays.fill(this.initialEdgesTouched, 0);
            Arrays.fill(this.edgeDragsInProgress, 0);
            Arrays.fill(this.edgeDragsLocked, 0);
            this.pointersDown = 0;
        }
        VelocityTracker velocityTracker = this.velocityTracker;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            this.velocityTracker = null;
        }
    }

    /**
     * Reports whether a down event was recorded for this pointer id; an untracked id is logged and
     * skipped by callers.
     */
    public final boolean isPointerTracked(int i) {
        if ((this.pointersDown & (1 << i)) != 0) {
            return true;
        }
        Log.e("ViewDragHelper", "Ignoring pointerId=" + i + " because ACTION_DOWN was not received for this pointer before ACTION_MOVE. It likely happened because  ViewDragHelper did not receive all the events in the event stream.");
        return false;
    }

    /**
     * Requires velocityTracker to be non-null. computeCurrentVelocity(1000, maxFlingVelocity)
     * gives pixels per second, capped at the maximum fling speed.
     */
    public final void endDrag() {
        this.velocityTracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
        float abs = Math.abs(this.velocityTracker.getXVelocity(this.activePointerId));
        float abs2 = Math.abs(this.velocityTracker.getYVelocity(this.activePointerId));
        View view = this.capturedView;
        StickerDragLayout stickerDragLayout = this.parentView;
        Function1<View, Unit> onReleaseView = stickerDragLayout.getOnReleaseView();
        if (onReleaseView != null) {
            onReleaseView.invoke(view);
        }
        stickerDragLayout.invalidate();
        // Only a helper in state 1 is returned to 0; other states are left as they are.
        if (this.state == 1) {
            setDragState(0);
        }
    }

    /**
     * Records a pointer's down position as both its initial and last point, so later moves are
     * measured from this point. It also computes which parent edges the point lies near and marks
     * the pointer as down.
     */
    public final void saveInitialPosition(float x, float y, int i) {
        float[] oldInitialX = this.initialX;
        int i2 = 0;
        // Arrays grow to exactly i+1 entries, keeping the old data. Example: pointer id 3 with
        // length-2 arrays gives length-4 arrays with entries 0 and 1 copied.
        if (oldInitialX == null || oldInitialX.length <= i) {
            int newSize = i + 1;
            float[] newInitialX = new float[newSize];
            float[] newInitialY = new float[newSize];
            float[] newLastX = new float[newSize];
            float[] newLastY = new float[newSize];
            int[] newInitialEdgesTouched = new int[newSize];
            int[] newEdgeDragsInProgress = new int[newSize];
            int[] newEdgeDragsLocked = new int[newSize];
            if (oldInitialX != null) {
                System.arraycopy(oldInitialX, 0, newInitialX, 0, oldInitialX.length);
                float[] oldInitialY = this.initialY;
                System.arraycopy(oldInitialY, 0, newInitialY, 0, oldInitialY.length);
                float[] oldLastX = this.lastX;
                System.arraycopy(oldLastX, 0, newLastX, 0, oldLastX.length);
                float[] oldLastY = this.lastY;
                System.arraycopy(oldLastY, 0, newLastY, 0, oldLastY.length);
                int[] oldInitialEdgesTouched = this.initialEdgesTouched;
                System.arraycopy(oldInitialEdgesTouched, 0, newInitialEdgesTouched, 0, oldInitialEdgesTouched.length);
                int[] oldEdgeDragsInProgress = this.edgeDragsInProgress;
                System.arraycopy(oldEdgeDragsInProgress, 0, newEdgeDragsInProgress, 0, oldEdgeDragsInProgress.length);
                int[] oldEdgeDragsLocked = this.edgeDragsLocked;
                System.arraycopy(oldEdgeDragsLocked, 0, newEdgeDragsLocked, 0, oldEdgeDragsLocked.length);
            }
            this.initialX = newInitialX;
            this.initialY = newInitialY;
            this.lastX = newLastX;
            this.lastY = newLastY;
            this.initialEdgesTouched = newInitialEdgesTouched;
            this.edgeDragsInProgress = newEdgeDragsInProgress;
            this.edgeDragsLocked = newEdgeDragsLocked;
        }
        float[] initialXs = this.initialX;
        this.lastX[i] = x;
        initialXs[i] = x;
        float[] initialYs = this.initialY;
        this.lastY[i] = y;
        initialYs[i] = y;
        int[] edgesTouched = this.initialEdgesTouched;
        // Coordinates are truncated to int before the edge tests.
        int i4 = (int) x;
        int i5 = (int) y;
        StickerDragLayout stickerDragLayout = this.parentView;
        // Example: edgeSize 40 and parent left 0 with x = 30 gives 30 < 40, so the left bit is
        // set. A corner touch can set two bits, such as left and top together.
        int left = stickerDragLayout.getLeft();
        int i6 = this.edgeSize;
        // Edge flags: 1 left, 4 top, 2 right, 8 bottom.
        if (i4 < left + i6) {
            i2 = 0 | 1;
        }
        if (i5 < stickerDragLayout.getTop() + i6) {
            i2 |= 4;
        }
        if (i4 > stickerDragLayout.getRight() - i6) {
            i2 |= 2;
        }
        if (i5 > stickerDragLayout.getBottom() - i6) {
            i2 |= 8;
        }
        edgesTouched[i] = i2;
        // The bit is set last, after every array slot for this pointer has been written.
        this.pointersDown |= 1 << i;
    }

    /**
     * Updates the last position of every pointer in the event, keyed by pointer id rather than by
     * index; pointers without a recorded down are skipped.
     */
    public final void saveLastPosition(MotionEvent motionEvent) {
        int pointerCount = motionEvent.getPointerCount();
        for (int i = 0; i < pointerCount; i++) {
            int pointerId = motionEvent.getPointerId(i);
            if (isPointerTracked(pointerId)) {
                float x = motionEvent.getX(i);
                float y = motionEvent.getY(i);
                this.lastX[pointerId] = x;
                this.lastY[pointerId] = y;
            }
        }
    }

    /**
     * A pending idle reset is always cancelled, even when the state does not change, so a queued
     * reset cannot overwrite a newer state.
     */
    public final void setDragState(int i) {
        this.parentView.removeCallbacks(this.setIdleRunnable);
        if (this.state != i) {
            this.state = i;
            if (i == 0) {
                this.capturedView = null;
            }
        }
    }

    /**
     * Capturing the same view with the same pointer again returns true at once without firing
     * onCaptureView again. A null view returns false.
     */
    public final boolean tryCaptureView(View toCapture, int pointerId) {
        if (toCapture == this.capturedView && this.activePointerId == pointerId) {
            return true;
        }
        if (toCapture == null) {
            return false;
        }
        // The layout's onCaptureView fires before the parent check, so it also runs for a view
        // that ends up not being captured.
        Function1<View, Unit> onCaptureView = this.parentView.getOnCaptureView();
        if (onCaptureView != null) {
            onCaptureView.invoke(toCapture);
        }
        // Only a direct child of parentView is stored and moves the state to 1.
        if (toCapture.getParent() == this.parentView) {
            this.capturedView = toCapture;
            this.activePointerId = pointerId;
            setDragState(1);
            return true;
        }
        BeautyLog.logError("ViewDragHelper", "captureChildView: parameter must be a descendant of the ViewDragHelper's tracked parent view : " + this.parentView);
        return false;
    }

    /**
     * edgeSize is 20 dp rounded to the nearest pixel. For example, density 2.0 gives 40.5, which
     * truncates to 40, and density 1.5 gives 30.
     */
    public StickerDragHelper(Context context, StickerDragLayout parentView, BaseDragHelper.DragCallback cb) {
        this.parentView = parentView;
        this.callback = cb;
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        float density = context.getResources().getDisplayMetrics().density;
        this.edgeSize = (int) ((20.0f * density) + 0.5f);
        this.touchSlop = viewConfiguration.getScaledTouchSlop();
        this.maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
        viewConfiguration.getScaledMinimumFlingVelocity();
        this.scroller = new OverScroller(context, scrollInterpolator);
    }
}
