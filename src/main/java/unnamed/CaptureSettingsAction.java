/*
 * Each instance fixes a target and a level at construction, and invoke applies them to whatever
 * object the caller passes at that moment: a CaptureRequest.Builder for kinds 0 and 1, an
 * ExoPlayer for any other kind. The same instance can therefore be invoked again on a fresh
 * builder or player, and it writes the same settings each time. The casts on the target and the
 * argument follow from the kind, so a mismatched pair throws ClassCastException.
 */
package unnamed;

import android.hardware.camera2.CaptureRequest;
import android.util.Range;

import androidx.media3.exoplayer.ExoPlayer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.math.MathKt;

import tv.athena.klog.api.KLog;

/**
 * Applies a control value to its target, selected by kind: zoom and metering regions on a
 * Camera2 capture request, exposure compensation within a range, or the player volume.
 */
public final class CaptureSettingsAction implements Function1 {
  /**
   * Fields:
   *
   * <ul>
   * <li>$ekind: selects which action runs</li>
   * <li>this$0: target (Camera2ControlController, exposure Range or ExoPlayerVideoStreamSource)</li>
   * <li>$level: control value (zoom level, exposure level or volume)</li>
   * </ul>
   */
  public final int $ekind;

  public final Object this$0;

  public final float $level;

  /**
   * The arguments come in the order target, level, kind, which differs from the order the fields
   * are declared in.
   */
  public CaptureSettingsAction(Object zoomController1, float clamped, int $completed) {
    this.$ekind = $completed;
    this.this$0 = zoomController1;
    this.$level = clamped;
  }

  @Override
  public final Object invoke(Object cache3) {
    switch (this.$ekind) {
      case 0: {
        Camera2ControlController zoomController = (Camera2ControlController) this.this$0;
        CaptureRequest.Builder builder = (CaptureRequest.Builder) cache3;
        // Zoom and metering regions are both written into the same builder that the caller passes
        // in.
        zoomController.applyZoom(builder, this.$level);
        zoomController.applyMeteringRegions(builder);
        return Unit.INSTANCE;
      }

      case 1: {
        Range range = (Range) this.this$0;
        CaptureRequest.Builder builder = (CaptureRequest.Builder) cache3;
        /**
         * Maps a normalized level (0..1) to a Camera2 exposure compensation value
         * within the device-reported range.
         */
        int bestValue = MathKt.roundToInt((((Number) range.getUpper()).intValue() - ((Number) range.getLower()).intValue()) * this.$level + ((Number) range.getLower()).floatValue());
        // The level is interpolated linearly from the range's lower bound to its upper bound and
        // then rounded: with a range of -12..12 and a level of 0.25, the value is 24 * 0.25 +
        // (-12) = -6, and a level of 1 gives 12; the result stays inside the range only while the
        // level is within 0..1.
        builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, bestValue);
        return Unit.INSTANCE;
      }

      default: {
        // The player receives the volume already held in stream.volume; $level appears only in the
        // log line, as the requested value.
        ExoPlayerVideoStreamSource stream = (ExoPlayerVideoStreamSource) this.this$0;
        ExoPlayer activePlayer = (ExoPlayer) cache3;
        // Applies the volume to the player and logs the requested and applied values.
        activePlayer.setVolume(stream.volume);
        KLog.i("Media3VideoStreamSource", "setVolume sourceId=" + stream.sourceId + " requested=" + this.$level + " applied=" + stream.volume + " path=" + stream.path);
        return Unit.INSTANCE;
      }
    }
  }
}
