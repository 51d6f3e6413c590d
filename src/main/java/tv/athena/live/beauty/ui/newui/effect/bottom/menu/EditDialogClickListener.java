/*
 * Handles a tap in the beauty menu by offering a confirm-and-edit dialog, then closes the menu.
 * onClick builds a CommonEditDialogConfig from four string resources and checks that the menu
 * fragment's activity can still host a dialog. It then passes the config and a confirm callback
 * bound to the fragment and activity to CommonDialogService. On every path the menu fragment's
 * dismissMenu is called before onClick returns.
 */
package tv.athena.live.beauty.ui.newui.effect.bottom.menu;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.Objects;

import kotlin.Lazy;

import tv.athena.live.beauty.ui.bridge.CommonSingleServiceKt;
import tv.athena.live.beauty.ui.newui.effect.dialog.CommonDialogService;
import tv.athena.live.beauty.ui.newui.effect.dialog.CommonEditDialogConfig;

import unnamed.BeautyLog;

public final class EditDialogClickListener implements View.OnClickListener {
    public final BeautyMenuDialogFragment fragment;

    public EditDialogClickListener(BeautyMenuDialogFragment beautyMenuDialogFragment) {
        this.fragment = beautyMenuDialogFragment;
    }

    @Override
    public final void onClick(View view) {
        // All four strings are resolved before the activity check. requireNonNull throws if
        // getString returns null, so the config is never built with a missing label.
        CommonEditDialogConfig dialogConfig = new CommonEditDialogConfig(Objects.requireNonNull(this.fragment.getString(2131886818)), Objects.requireNonNull(this.fragment.getString(2131886838)), Objects.requireNonNull(this.fragment.getString(2131886837)), Objects.requireNonNull(this.fragment.getString(2131886129)), null, 16, null);
        FragmentActivity activity = this.fragment.getActivity();
        if (activity != null) {
            // A destroyed or finishing activity cannot host a new dialog, so the menu is closed
            // and nothing is shown.
            if (activity.isDestroyed() || activity.isFinishing()) {
                BeautyLog.logInfo("BeautyMenuDialogFragment", "showEditDialog ignore activity is finishing");
                this.fragment.dismissMenu();
                return;
            }
            Lazy dialogService = CommonSingleServiceKt.commonDialogService;
            // The dialog goes into the activity's fragment manager, not the menu fragment's child
            // manager, so dismissing the menu below does not take the dialog with it.
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            Objects.requireNonNull(fragmentManager, "it.supportFragmentManager");
            BeautyMenuDialogFragment$showEditDialog$1$1 onConfirm = new BeautyMenuDialogFragment$showEditDialog$1$1(this.fragment, activity);
            CommonDialogService.INSTANCE.showConfirmEditDialog(fragmentManager, activity, dialogConfig, onConfirm);
        } else {
            // Leaves activity null so the check below logs the missing-context error.
            activity = null;
        }
        if (activity == null) {
            BeautyLog.logError("BeautyMenuDialogFragment", "showEditDialog error null context");
        }
        this.fragment.dismissMenu();
    }
}
