/*
 * Adapts a stored Function2 to java.util.function.BiFunction, with kind choosing how the target is
 * cast and how its result is typed. Most kinds treat the second argument as a Throwable and return
 * the target's Unit. Kinds 1 to 3 go through static CameraCaptureServiceImpl helpers instead of
 * calling the target here. Kinds 17, 18 and 20 combine two uncast values into a Long or Integer,
 * and kind 19 returns an Integer from a value-and-error call.
 */
package unnamed;

import com.yy.yycampro.camera.impl.CameraCaptureServiceImpl;
import com.yy.yycampro.camera.impl.capture.CaptureSequencer;
import com.yy.yycampro.home.main.screenrecord.ScreenCaptureService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiFunction;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class BiCallbackAdapter implements BiFunction {
    /**
     * Chooses the branch in apply. Negative values and values above 21 take the default branch.
     */
    public final int kind;
    /**
     * Stored as Function2 and cast per branch. A target of the wrong class for its kind fails with
     * ClassCastException on the first apply, not at construction.
     */
    public final Function2 target;

    public BiCallbackAdapter(int i, Function2 function2) {
        this.kind = i;
        this.target = function2;
    }

    @Override
    public final Object apply(Object obj, Object obj2) {
        int i = this.kind;
        Function2 function2 = this.target;
        switch (i) {
            case 0:
                // The second argument is cast to Throwable, so a non-null value of another type
                // fails here; null passes the cast.
                return (Unit) ((ResultCallback) function2).invoke(obj, (Throwable) obj2);
            case 1:
                // Kinds 1 to 3 hand the target, value and error to CameraCaptureServiceImpl, which
                // produces the result.
                return CameraCaptureServiceImpl.mapReleaseFailure((DispatchFunction22) function2, obj, (Throwable) obj2);
            case 2:
                return CameraCaptureServiceImpl.recoverReleaseError((DispatchFunction22) function2, obj, (Throwable) obj2);
            case 3:
                return CameraCaptureServiceImpl.releaseAsyncStepSeven((ResultDispatcher2) function2, obj, (Throwable) obj2);
            case 4: {
                CoroutineStepAction action = (CoroutineStepAction) function2;
                Throwable th = (Throwable) obj2;
                FlowState state = CaptureFlow.defaultState;
                // The result is cast to Unit, so a target that returns anything else fails with
                // ClassCastException.
                return (Unit) action.invoke(obj, th);
            }
            case 5: {
                DispatchFunction22 dispatch = (DispatchFunction22) function2;
                Throwable th = (Throwable) obj2;
                FlowState state = CaptureFlow.defaultState;
                return (Unit) dispatch.invoke(obj, th);
            }
            case 6: {
                DispatchFunction22 dispatch = (DispatchFunction22) function2;
                Throwable th = (Throwable) obj2;
                FlowState state = CaptureFlow.defaultState;
                return (Unit) dispatch.invoke(obj, th);
            }
            case 7: {
                DispatchFunction22 dispatch = (DispatchFunction22) function2;
                Throwable th = (Throwable) obj2;
                int count = CaptureTasks.pendingCount;
                return (Unit) dispatch.invoke(obj, th);
            }
            case 8: {
                DispatchFunction22 dispatch = (DispatchFunction22) function2;
                Throwable th = (Throwable) obj2;
                int count = CaptureTasks.pendingCount;
                return (Unit) dispatch.invoke(obj, th);
            }
            case 9: {
                CompletionAction action = (CompletionAction) function2;
                Throwable th = (Throwable) obj2;
                int count = CaptureTasks.pendingCount;
                return (Unit) action.invoke(obj, th);
            }
            case 10: {
                DispatchFunction22 dispatch = (DispatchFunction22) function2;
                Throwable th = (Throwable) obj2;
                int count = CaptureTasks.pendingCount;
                return (Unit) dispatch.invoke(obj, th);
            }
            case 11: {
                DispatchFunction22 dispatch = (DispatchFunction22) function2;
                Throwable th = (Throwable) obj2;
                AtomicLong nextId = CaptureSequencer.nextId;
                return (Unit) dispatch.invoke(obj, th);
            }
            case 12: {
                DispatchFunction22 dispatch = (DispatchFunction22) function2;
                Throwable th = (Throwable) obj2;
                AtomicLong nextId = CaptureSequencer.nextId;
                return (Unit) dispatch.invoke(obj, th);
            }
            case 13: {
                DispatchFunction22 dispatch = (DispatchFunction22) function2;
                Throwable th = (Throwable) obj2;
                AtomicLong nextId = CaptureSequencer.nextId;
                return (Unit) dispatch.invoke(obj, th);
            }
            case 14:
                // Kind 14 expects a VideoSessionCompletion target, and kind 21 expects a
                // ScreenCaptureCompletion; both must return Unit.
                return (Unit) ((VideoSessionCompletion) function2).invoke(obj, (Throwable) obj2);
            case 15: {
                ErrorCallback callback = (ErrorCallback) function2;
                Throwable th = (Throwable) obj2;
                int count = ErrorDispatch.dispatchCount;
                return (Unit) callback.invoke(obj, th);
            }
            case 16:
                return (Unit) ((ErrorCallback) function2).invoke(obj, (Throwable) obj2);
            case 17: {
                LongMerger merger = (LongMerger) function2;
                boolean enabled = LongMergeSupport.enabled;
                // Kinds 17 and 18 pass both arguments uncast and expect a Long back; kind 20 works
                // the same way but expects an Integer.
                return (Long) merger.invoke(obj, obj2);
            }
            case 18: {
                LongMerger merger = (LongMerger) function2;
                boolean enabled = LongMergeSupport.enabled;
                return (Long) merger.invoke(obj, obj2);
            }
            case 19:
                // Same shape as the error handlers, except that the callback must return an
                // Integer.
                return (Integer) ((ErrorCallback) function2).invoke(obj, (Throwable) obj2);
            case 20:
                return (Integer) ((IntMerger) function2).invoke(obj, obj2);
            case 21: {
                ScreenCaptureCompletion completion = (ScreenCaptureCompletion) function2;
                Throwable th = (Throwable) obj2;
                ExecutorService executor = ScreenCaptureService.executor;
                return (Unit) completion.invoke(obj, th);
            }
            default:
                // The default branch skips the Throwable cast, so the second argument reaches the
                // callback with whatever type it has.
                return (Unit) ((ErrorCallback) function2).invoke(obj, obj2);
        }
    }
}
