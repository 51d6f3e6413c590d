/*
 * Handles the result of asking the camera to stop before screen recording starts. It then either
 * re-enables the start control or asks for screen capture permission. It acts only while the
 * fragment is added and has a view, and while its start request id and camera session id still
 * equal the ones captured here, so results from superseded attempts are dropped.
 */
package unnamed;

import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.SystemClock;

import com.yy.yycampro.home.databinding.FragmentScreenRecord2Binding;
import com.yy.yycampro.home.main.HomeViewModel;
import com.yy.yycampro.home.main.screenrecord.ScreenRecordSetupFragment;

import tv.athena.klog.api.KLog;

public final class ScreenRecordStartRunnable implements Runnable {
    public final ScreenRecordSetupFragment fragment;
    public final long startRequestId;
    public final long cameraSessionId;
    public final Throwable error;
    public final Integer code;

    public ScreenRecordStartRunnable(ScreenRecordSetupFragment fragment, long startRequestId, long cameraSessionId, Throwable error, Integer code) {
        this.fragment = fragment;
        this.startRequestId = startRequestId;
        this.cameraSessionId = cameraSessionId;
        this.error = error;
        this.code = code;
    }

    @Override
    public final void run() {
        ScreenRecordSetupFragment fragment = this.fragment;
        if (fragment.isAdded() && fragment.getView() != null
                && startRequestId == fragment.startRequestId
                && cameraSessionId == fragment.cameraSessionId) {
            Throwable th = this.error;
            Integer num = this.code;
            // Any error, a missing code, or a non-zero code counts as failure. The starting flag
            // is cleared and the start control is re-enabled so the user can retry, and the
            // failure is logged with the code.
            if (th != null || num == null || num.intValue() != 0) {
                fragment.isStarting = false;
                FragmentScreenRecord2Binding fragmentScreenRecord2Binding = (FragmentScreenRecord2Binding) fragment.binding;
                if (fragmentScreenRecord2Binding != null) {
                    fragmentScreenRecord2Binding.textTwo.setEnabled(true);
                }
                KLog.e("ScreenRecordFragment2",
                        "\u76f8\u673a\u5c1a\u672a\u771f\u5b9e\u505c\u6b62\uff0c\u62d2\u7eddProjection\u6388\u6743 code="
                        + num, th, new Object[0]);
            } else {
                MediaProjectionManager mediaProjectionManager = fragment.projectionManager;
                // Without a projection manager nothing happens, and isStarting keeps its current
                // value.
                if (mediaProjectionManager != null) {
                    // The mic state is sampled only when nothing is cached yet; once a value is
                    // cached, later attempts keep it.
                    if (fragment.cachedFlag == null) {
                        fragment.cachedFlag = Boolean.valueOf(((HomeViewModel) fragment.homeViewModel.getValue()).isMicOpen());
                        KLog.i("ScreenRecordFragment2", "capture mic before screen record: open=" + fragment.cachedFlag);
                    }
                    Intent intent = mediaProjectionManager.createScreenCaptureIntent();
                    // On API 34 and later, an extra capture content type is added to the intent.
                    if (Build.VERSION.SDK_INT >= 34) {
                        intent.putExtra("android.media.projection.extra.CAPTURE_CONTENT_TYPE", 2);
                    }
                    // The start time and the metric are recorded just before the system permission
                    // request is launched.
                    fragment.recordStartTime = SystemClock.elapsedRealtime();
                    MetricsReportUtils.record(6, "sliv/start", 0L, null, fragment.buildReportParams());
                    fragment.screenCaptureLauncher.launch(intent);
                }
            }
        }
    }
}
