/*
 * Adapts a two-argument completion callback (a Unit result and a Throwable) to the static
 * CameraCaptureServiceImpl.onFramePipelineConfigured. The future, service, pipeline, $τ value,
 * request and flash-pulse flag are captured when the callback is built and forwarded unchanged.
 */
package unnamed;

import com.yy.yycampro.camera.impl.CameraCaptureServiceImpl;
import com.yy.yycampro.video.pipeline.DefaultVideoSession;

import java.util.concurrent.CompletableFuture;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Forwards the completion of a capture step, with its captured state, to
 * {@link CameraCaptureServiceImpl}.
 */
public final class CaptureCompletionCallback implements Function2 {
  public final CompletableFuture $future;

  public final CameraCaptureServiceImpl this$0;

  public final long $τ;

  public final CameraFrameProcessor $request;

  public final boolean $isFlashPulseActive;

  public final DefaultVideoSession $pipeline;

  /**
   * Arguments are stored in the same order in which invoke passes them on, with the future first
   * and the flash flag last.
   */
  public CaptureCompletionCallback(CompletableFuture $anon0, CameraCaptureServiceImpl $anon1, DefaultVideoSession $anon2, long $anon3, CameraFrameProcessor $anon4, boolean $anon5) {
    this.$future = $anon0;
    this.this$0 = $anon1;
    this.$pipeline = $anon2;
    this.$τ = $anon3;
    this.$request = $anon4;
    this.$isFlashPulseActive = $anon5;
  }

  /**
   * The first argument must be a Unit or null and the second a Throwable or null; any other type
   * throws ClassCastException before the service is called.
   */
  @Override
  public final Object invoke(Object $anon1, Object throwable2) {
    return CameraCaptureServiceImpl.onFramePipelineConfigured(this.$future, this.this$0, this.$pipeline, this.$τ, this.$request, this.$isFlashPulseActive, (Unit) $anon1, (Throwable) throwable2);
  }
}
