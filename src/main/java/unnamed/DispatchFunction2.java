/*
 * Adapts a Kotlin Function1 into a java.util.function.Function. An integer kind chooses how the
 * held action is cast and called. Some kinds call the action on the input and cast its result to
 * Unit or CompletionStage. Others ignore the input, apart from a Unit cast, and return a value
 * stored on the action.
 */
package unnamed;

import com.yy.yycampro.home.impl.camera.CameraController;
import com.yy.yycampro.home.main.screenrecord.ScreenCaptureService;
import com.yy.yycampro.home.main.screenrecord.ScreenCaptureStageFunction;
import com.yy.yycampro.video.sdk.VideoSdkFunction;

import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DispatchFunction2 implements Function {

    /**
     * Kind fixes the concrete type the action must have. If they don't match, apply throws
     * ClassCastException when it casts the action.
     */
    public final int kind;
    public final Function1 action;

    public DispatchFunction2(int kind, Function1 action) {
        this.kind = kind;
        this.action = action;
    }

    // Each kind forwards to a different step function and casts its result.
    @Override
    public final Object apply(Object o) {
        int kind = this.kind;
        Function1 action = this.action;
        // Kinds 0 to 15, except 6 and 7 (PC start steps that nothing builds), have their own
        // branches; any other value, negatives included, falls to the default branch.
        switch (kind) {
            case 0:
                {
                    HostUnitFunction function = (HostUnitFunction) action;
                    int state = FutureChainHost.state;
                    // A result that is not a Unit fails here with ClassCastException; null passes
                    // the cast.
                    return (Unit) function.invoke(o);
                }
            case 1:
                {
                    HostResultFunction function = (HostResultFunction) action;
                    int state = FutureChainHost.state;
                    return (Unit) function.invoke(o);
                }
            case 2:
                {
                    HostStageFunction function = (HostStageFunction) action;
                    int state = FutureChainHost.state;
                    return (CompletionStage) function.invoke(o);
                }
            case 3:
                return (Unit) ((VideoSdkFunction) action).invoke(o);
            case 4:
                {
                    // The action is not invoked here; its stored value is returned instead.
                    PendingValue value = (PendingValue) ((ValueFunction) action).value;
                    // The input must be a Unit or null, or this cast throws.
                    Unit unit = (Unit) o;
                    return value;
                }
            case 5:
                return (CompletionStage) ((AsyncStageFunction) action).invoke(o);
            case 8:
                {
                    ScreenCaptureStageFunction function = (ScreenCaptureStageFunction) action;
                    ExecutorService executor = ScreenCaptureService.EXECUTOR;
                    return (CompletionStage) function.invoke(o);
                }
            case 9:
                {
                    ResultFunction function = (ResultFunction) action;
                    ExecutorService executor = ScreenCaptureService.EXECUTOR;
                    return (CompletionStage) function.invoke(o);
                }
            case 10:
                {
                    // As in kind 4, the stored field is returned and the action is not called.
                    Object result = ((ResultFunction) action).result;
                    Unit unit = (Unit) o;
                    return result;
                }
            case 11:
                // Kinds 11 and 12 take the same path.
                return (CompletionStage) ((StageFunction) action).invoke(o);
            case 12:
                return (CompletionStage) ((StageFunction) action).invoke(o);
            case 13:
                {
                    // Kinds 13 and 14 take the same path.
                    CameraStepFunction function = (CameraStepFunction) action;
                    int state = CameraController.state;
                    return (Unit) function.invoke(o);
                }
            case 14:
                {
                    CameraStepFunction function = (CameraStepFunction) action;
                    int state = CameraController.state;
                    return (Unit) function.invoke(o);
                }
            case 15:
                return (CompletionStage) ((ResultFunction) action).invoke(o);
            default:
                // The default branch expects a DefaultStageFunction and a CompletionStage result.
                return (CompletionStage) ((DefaultStageFunction) action).invoke(o);
        }
    }
}
