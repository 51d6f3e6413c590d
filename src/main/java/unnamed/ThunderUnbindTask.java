/*
 * A Function0 bound to a CameraFrameworkSession, with kind selecting the work. Kind 0 runs a
 * StateTransitionTask through the session's thunderAdapter and turns the returned code into a
 * CompletableFuture. That future completes with Unit for codes 0 and -2 and fails with
 * IllegalStateException for any other code. Every other kind returns whatever the session's closed
 * reference holds at the time of the call.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicLong;

import com.yy.yycampro.home.impl.camera.CameraFrameworkSession;
import com.yy.yycampro.video.adapter.thunder.StateTransitionTask;
import com.yy.yycampro.video.adapter.thunder.ThunderVideoFrameAdapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ThunderUnbindTask implements Function0 {
    public final int kind;
    public final CameraFrameworkSession camera;

    public ThunderUnbindTask(CameraFrameworkSession camera, int kind) {
        this.kind = kind;
        this.camera = camera;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        CameraFrameworkSession camera = this.camera;
        switch (kind) {
            case 0:
                ThunderVideoFrameAdapter adapter = camera.thunderAdapter;
                int code = adapter.runGuarded(new StateTransitionTask(adapter, 0));
                CompletableFuture completionStage;
                // -2 counts as success along with 0. For example, code 5 produces a future that
                // fails with a message built by LogFormatter.concat from the code and a fixed
                // prefix.
                if (code != 0 && code != -2) {
                    AtomicLong atomicLong = CameraFrameworkSession.frameIdCounter;
                    IllegalStateException ex = new IllegalStateException(LogFormatter.concat(code, "Thunder custom source 解绑失败 code="));
                    completionStage = new CompletableFuture<>();
                    completionStage.completeExceptionally(ex);
                } else {
                    completionStage = CompletableFuture.completedFuture(Unit.INSTANCE);
                }
                return completionStage;
            default:
                return camera.closed.get();
        }

    }
}
