/*
 * Click listener for the upgrade dialog: kind 0 dismisses the dialog, and any other kind logs the
 * current download status and passes it to the dialog's status handler.
 */
package unnamed;

import android.view.View;

import com.yy.yycampro.person.main.appupdate.DownStatus;
import com.yy.yycampro.person.main.appupdate.UpgradeApkDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import tv.athena.klog.api.KLog;

public final class DialogClickListener implements View.OnClickListener {
    public final int kind;
    public final UpgradeApkDialog owner;

    public DialogClickListener(UpgradeApkDialog upgradeApkDialog, int i) {
        this.kind = i;
        this.owner = upgradeApkDialog;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        UpgradeApkDialog upgradeApkDialog = this.owner;
        switch (i) {
            case 0:
                // Allowing state loss means dismissing does not throw IllegalStateException when
                // the dialog's state has already been saved.
                upgradeApkDialog.dismissAllowingStateLoss();
                return;
            default:
                KLog.i(upgradeApkDialog.getTAG(), "click confirm " + "mApkStatus:" + upgradeApkDialog.getDownStatus());
                Function1<DownStatus, Unit> statusHandler = upgradeApkDialog.getUpdateHandler();
                // When no handler is set, the confirm click only logs.
                if (statusHandler != null) {
                    statusHandler.invoke(upgradeApkDialog.getDownStatus());
                }
                return;
        }
    }
}
