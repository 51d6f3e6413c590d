/*
 * Handles two buttons on the scan-login result screen. Variant 0 confirms the QR login when the
 * network is up, and the activity's cancelled flag makes sure only one confirm request is sent.
 * Any other variant cancels the login and closes the activity.
 */
package unnamed;

import android.view.View;

import com.yy.yycampro.baselib.api.login.ILoginService;
import com.yy.yycampro.baselib.utils.NetworkUtils;
import com.yy.yycampro.baselib.utils.ext.YYCamExtKt;
import com.yy.yycampro.person.main.person.ScanLoginResultActivity;

import kotlin.Unit;

import tv.athena.klog.api.KLog;

public final class ScanLoginClickListener implements View.OnClickListener {
    public final int variant;
    public final ScanLoginResultActivity activity;

    public ScanLoginClickListener(ScanLoginResultActivity scanLoginResultActivity, int i) {
        this.variant = i;
        this.activity = scanLoginResultActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int variant = this.variant;
        ScanLoginResultActivity scanLoginResultActivity = this.activity;
        switch (variant) {
            case 0:
                String qrId = scanLoginResultActivity.getQrId();
                if (!NetworkUtils.INSTANCE.isNetworkAvailable()) {
                    YYCamExtKt.showToast(2131887529);
                } else if (!scanLoginResultActivity.getCancelled()) {
                    scanLoginResultActivity.setCancelled(true);
                    KLog.i("ScanLoginResultActivity", "confirmLogin qrId=" + qrId);
                    ILoginService loginService = ServiceAccessor.getLoginService();
                    if (loginService != null) {
                        // The callback type returns Unit, so the dispatcher is wrapped.
                        loginService.qrLoginConfirm(qrId, result -> {
                            new DispatchFunction(scanLoginResultActivity, 7).invoke(result);
                            return Unit.INSTANCE;
                        });
                        return;
                    } else {
                        KLog.e("ScanLoginResultActivity", "confirmLogin: loginServiceApi 不可用");
                        scanLoginResultActivity.setCancelled(false);
                        return;
                    }
                } else {
                    return;
                }
                return;
            default:
                // cancelLogin runs before finish, so it runs while the activity is still active.
                scanLoginResultActivity.cancelLogin();
                scanLoginResultActivity.finish();
                return;
        }
    }
}
