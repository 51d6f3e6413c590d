/*
 * Deferred camera task with behavior chosen by kind. Kinds 0, 1 and 2 are identical: each releases
 * everything on the captured LegacyThunderCameraAdapter, or returns an already-completed future
 * when there is no adapter. Any other kind switches the adapter's camera and converts the result
 * with toSwitchFuture. Every kind returns a CompletableFuture, so callers can chain on the result
 * the same way whichever kind they built.
 */
package unnamed;

import com.yy.yycampro.home.impl.camera.AppCameraController;
import com.yy.yycampro.home.impl.camera.LegacyThunderCameraAdapter;

import java.util.Set;
import java.util.concurrent.CompletableFuture;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Releases the captured adapter (or completes at once when there is none), or switches its camera.
 */
public final class CameraSwitchTask implements Function0 {
  public final int $ekind;

  public final LegacyThunderCameraAdapter $tmp2_safe_receiver;

  /**
   * The adapter comes first and the kind second; the adapter may be null for the release kinds.
   */
  public CameraSwitchTask(LegacyThunderCameraAdapter tmp2_safe_receiver2, int $completed) {
    this.$ekind = $completed;
    this.$tmp2_safe_receiver = tmp2_safe_receiver2;
  }

  @Override
  public final Object invoke() {
    switch (this.$ekind) {
      case 0: {
        CompletableFuture completableFuture;
        Set set = AppCameraController.RETRYABLE_FAILURES;
        LegacyThunderCameraAdapter $this$invoke_u24lambda_u249 = this.$tmp2_safe_receiver;
        if ($this$invoke_u24lambda_u249 != null) {
          completableFuture = $this$invoke_u24lambda_u249.releaseAll();
        } else {
          // Completes at once with Unit, so anything chained on the future runs immediately, as
          // though the release had succeeded.
          completableFuture = CompletableFuture.completedFuture(Unit.INSTANCE);
        }
        return completableFuture;
      }

      case 1: {
        CompletableFuture completableFuture;
        Set set = AppCameraController.RETRYABLE_FAILURES;
        LegacyThunderCameraAdapter $this$invoke_u24lambda_u249 = this.$tmp2_safe_receiver;
        if ($this$invoke_u24lambda_u249 != null) {
          completableFuture = $this$invoke_u24lambda_u249.releaseAll();
        } else {
          completableFuture = CompletableFuture.completedFuture(Unit.INSTANCE);
        }
        return completableFuture;
      }

      case 2: {
        CompletableFuture completableFuture;
        Set set = AppCameraController.RETRYABLE_FAILURES;
        LegacyThunderCameraAdapter $this$invoke_u24lambda_u249 = this.$tmp2_safe_receiver;
        if ($this$invoke_u24lambda_u249 != null) {
          completableFuture = $this$invoke_u24lambda_u249.releaseAll();
        } else {
          completableFuture = CompletableFuture.completedFuture(Unit.INSTANCE);
        }
        return completableFuture;
      }

      default:
        // Unlike the release kinds, this kind dereferences the adapter directly and throws
        // NullPointerException if it is null.
        return LegacyThunderCameraAdapter.toSwitchFuture(this.$tmp2_safe_receiver.cameraSource.switchCamera());
    }
  }
}
