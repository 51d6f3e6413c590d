/*
 * Deferred call for CameraCaptureServiceImpl: mode, fixed at construction, selects which of two
 * static service methods runs with the stored session and service.
 */
package unnamed;

import com.yy.yycampro.camera.impl.CameraCaptureServiceImpl;
import com.yy.yycampro.video.pipeline.DefaultVideoSession;

import kotlin.jvm.functions.Function0;

/** Internal helper class for CameraCaptureServiceImpl */
public final class CaptureInvoker implements Function0 {
  public final int mode;
  public final DefaultVideoSession pipeline;

  public final CameraCaptureServiceImpl service;

  public CaptureInvoker(
      DefaultVideoSession pipeline, CameraCaptureServiceImpl service, int trackerId) {
    this.mode = trackerId;
    this.pipeline = pipeline;
    this.service = service;
  }

  @Override
  public final Object invoke() {
    int value = mode;
    CameraCaptureServiceImpl serv = service;
    DefaultVideoSession sess = pipeline;
    // Mode 0 runs captureConfigUpdate. Every other value runs applyProcessedOutputMirror, and the
    // chosen method's return value is passed back.
    switch (value) {
      case 0:
        return CameraCaptureServiceImpl.captureConfigUpdate(sess, serv);
      default:
        return CameraCaptureServiceImpl.applyProcessedOutputMirror(sess, serv);
    }
  }
}
