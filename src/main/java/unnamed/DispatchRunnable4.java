/*
 * Bundles many unrelated no-argument tasks into one Runnable, choosing the task by the kind given
 * at construction. Most kinds call a single static method of an auth, camera, crash reporting,
 * HTTP or push helper class; others restore the engine microphone, log a declined privacy prompt
 * for a login route, or apply a credit login uid. Kinds 9 and 21 do nothing, and any kind above 22
 * runs the second push helper.
 */
package unnamed;

import androidx.camera.camera2.internal.Camera2CameraControlImpl;
import androidx.camera.core.processing.DefaultSurfaceProcessor;
import androidx.camera.core.processing.concurrent.DualSurfaceProcessor;

import com.yy.sdk.crashreport.CrashHandler;
import com.yy.sdk.crashreport.CrashReport;
import com.yy.sdk.crashreport.anr.CustomPrinter;
import com.yy.sdk.crashreport.anr.IdleHandlerMonitor;
import com.yy.udbauth.AuthMiniSDK;
import com.yy.udbauth.utils.HttpUtils;
import com.yy.yycampro.home.impl.thunder.IThunderApi;
import com.yy.yycampro.login.main.LoginActivity;
import com.yy.yycampro.login.main.LoginHandler;

import java.lang.ref.WeakReference;

import tv.athena.klog.api.KLog;
import tv.athena.revenue.payui.controller.impl.webpay.WebPayResultJsonBean;

public final class DispatchRunnable4 implements Runnable {
    /**
     * Fixed at construction; the string and pay result constructor always sets 21, a kind that
     * does nothing.
     */
    public final int kind;

    public DispatchRunnable4(int i) {
        this.kind = i;
    }

    public DispatchRunnable4(String str, WebPayResultJsonBean webPayResultJsonBean) {
        this.kind = 21;
    }

    private final void emptyTaskA() {
    }

    private final void emptyTaskB() {
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Each of these kinds calls exactly one static method and returns; nothing from
                // this object is passed along.
                AuthMiniSDK.runSdkCodeRequest();
                return;
            case 1:
                AuthMiniSDK.runSdkCodeRequestAlt();
                return;
            case 2:
                Camera2CameraControlImpl.a();
                return;
            case 3:
                Camera2CameraControlImpl.b();
                return;
            case 4:
                CrashHandler.a();
                return;
            case 5:
                CrashReport.d();
                return;
            case 6:
                CrashReport.e();
                return;
            case 7:
                CustomPrinter.b();
                return;
            case 8:
                DefaultSurfaceProcessor.j();
                return;
            case 9:
                return;
            case 10:
                DualSurfaceProcessor.b();
                return;
            case 11:
                // Looks up the engine service and clears the temporary mic mute; a missing service
                // or a nonzero return is sent to the error reporter, and there is no retry.
                Object service = AxisCenter.lookup.getService(IThunderApi.class);
                if (service != null) {
                    // Zero is taken as success; any other return value reports the restore failure
                    // message.
                    if (((IThunderApi) service).setTemporaryMicMute(false) != 0) {
                        ErrorReporter.report("录屏结束恢复临时音量失败");
                        return;
                    }
                    return;
                }
                ErrorReporter.report("Required value was null.");
                return;
            case 12:
                HttpUtils.b();
                return;
            case 13:
                HttpUtils.a();
                return;
            case 14:
                IdleHandlerMonitor.a();
                return;
            case 15:
                // Kinds 15 to 19 each log which login path the privacy terms were declined on.
                WeakReference activity = LoginActivity.currentActivity;
                KLog.i("LoginActivity", "qqLogin disagree privacy");
                return;
            case 16:
                WeakReference activity2 = LoginActivity.currentActivity;
                KLog.i("LoginActivity", "binding disagree privacy");
                return;
            case 17:
                WeakReference activity3 = LoginActivity.currentActivity;
                KLog.i("LoginActivity", "yyLogin disagree privacy");
                return;
            case 18:
                WeakReference activity4 = LoginActivity.currentActivity;
                KLog.i("LoginActivity", "disagree privacy");
                return;
            case 19:
                WeakReference activity5 = LoginActivity.currentActivity;
                KLog.i("LoginActivity", "wechatLogin disagree privacy");
                return;
            case 20:
                LoginHandler.applyCreditLoginUid();
                return;
            // Kind 22 and the default call two different static push helpers, so only kinds above
            // 22 reach the second one.
            case 22:
                com.meizu.cloud.pushsdk.f.a.g();
                return;
            case 21:
                return;
            default:
                com.meizu.cloud.pushsdk.f.a.f();
                return;
        }
    }
}
