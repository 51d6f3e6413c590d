/*
 * Provides lazy factories and queries over one CameraSession behind a Function0, selected by kind.
 * Kinds 0 and 1 build the Camera2Registry and CameraDeviceController and wire them back to the
 * session through CaptureAction callbacks and a kind-9 CameraSupplier that supplies surfaces.
 * Kinds 2 to 9 read session state, and any other kind fetches the CameraManager system service.
 */
package unnamed;

import android.hardware.camera2.CameraManager;
import android.util.Range;

import com.yy.yycampro.camera.impl.capture.CameraSession;

import kotlin.jvm.functions.Function0;

public final class CameraSupplier implements Function0 {
   public final int kind;
   public final CameraSession captureHost;

   public CameraSupplier(CameraSession captureHost, int kind) {
      this.kind = kind;
      this.captureHost = captureHost;
   }

   @Override
   public Object invoke() {
      int kind = this.kind;
      boolean falseValue = false;
      Object noValue = null;
      CameraSession session = this.captureHost;
      switch (kind) {
      case 0:
         return new Camera2Registry((CameraManager) session.cameraManager.getValue(), new CaptureAction(session, 7));
      case 1:
         return new CameraDeviceController((CameraManager) session.cameraManager.getValue(), new CameraSupplier(session, 9), new CaptureAction(session, 3), new CaptureAction(session, 4), new CaptureAction(session, 5), new CaptureAction(session, 6));
      case 2:
         return session.isFrontFacing();
      case 3:
         return session.config.getFps();
      case 4:
         return session.getCurrentCameraId();
      case 5:
         boolean hasDevice = falseValue;
         // true whenever the device controller holds a non-null cameraDevice.
         if (session.getDeviceController().cameraDevice != null) {
            hasDevice = true;
         }

         return hasDevice;
      case 6:
         Camera2Registry registry = session.getRegistry();
         boolean hasBoth = falseValue;
         // true only when both the back and the front camera ids are known.
         if (registry.getBackCameraId() != null) {
            hasBoth = falseValue;
            if (registry.getFrontCameraId() != null) {
               hasBoth = true;
            }
         }

         return hasBoth;
      case 7:
         String cameraId = session.getCurrentCameraId();
         // With no current camera id, no characteristics lookup happens and the result is null.
         if (cameraId != null) {
            noValue = session.getRegistry().getCharacteristics(cameraId);
         }

         return noValue;
      case 8:
         // Frame duration in nanoseconds, from the fps range or else the configured frame rate.
         Range fpsRange = session.fpsRange;
         Integer upper;
         // A positive fps upper bound wins: 30 gives 1000000000 / 30 = 33333333 ns, since the
         // division truncates.
         if (fpsRange != null) {
            upper = (Integer) fpsRange.getUpper();
            if (upper != null) {
               int upperValue = upper;
               if (upperValue <= 0) {
                  upper = null;
               }

               if (upper != null) {
                  long duration = 1000000000L / (long) upper;
                  return (long) duration;
               }
            }
         }

         // Falls back to the configured frame rate. If that is also zero or negative, the result
         // is null.
         upper = session.config.getFps();
         int frameRate = upper;
         if (frameRate <= 0) {
            upper = null;
         }

         if (upper != null) {
            long duration = 1000000000L / (long) upper;
            noValue = (long) duration;
         }

         return noValue;
      case 9:
         return session.inputSurface;
      default:
         // getClass throws NullPointerException before the cast if the camera service is
         // unavailable.
         Object systemService = session.context.getSystemService("camera");
         systemService.getClass();
         return (CameraManager) systemService;
      }
   }
}
