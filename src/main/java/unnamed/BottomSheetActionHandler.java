/*
 * Function1 callback bound to an AccountSettingDialog, whose type code picks one of three actions.
 * Type 0 dismisses the dialog and ignores the argument. Type 1 takes a PlatformAuthInfo and starts
 * platform authorization for an account not yet bound. Any other type takes a PlatformAuthInfo and
 * shows a two-button dialog in the child fragment manager, naming the platform. Every branch
 * returns Unit.
 */
package unnamed;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.yy.yycampro.baselib.api.home.platformauth.IPlatformAuthService;
import com.yy.yycampro.baselib.api.home.platformauth.data.PlatformAuthInfo;
import com.yy.yycampro.home.main.ui.bottom.AccountSettingDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class BottomSheetActionHandler implements Function1 {
    public final int type;
    public final AccountSettingDialog dialog;

    public BottomSheetActionHandler(AccountSettingDialog accountSettingDialog, int i) {
        this.type = i;
        this.dialog = accountSettingDialog;
    }

    @Override
    public final Object invoke(Object obj) {
        FragmentActivity activity;
        IPlatformAuthService platformAuthService;
        int i = this.type;
        AccountSettingDialog accountSettingDialog = this.dialog;
        switch (i) {
            case 0:
                // Allows state loss, so dismissing after the state was saved does not throw.
                accountSettingDialog.dismissAllowingStateLoss();
                return Unit.INSTANCE;
            case 1:
                PlatformAuthInfo info = (PlatformAuthInfo) obj;
                FragmentActivity activity2 = accountSettingDialog.getActivity();
                // Does nothing when the dialog has no activity, the account is already bound or no
                // auth service exists; the service is looked up only after the first two checks
                // pass.
                if (activity2 != null && !info.getBind() && (platformAuthService = ServiceAccessor.getPlatformAuthService()) != null) {
                    // A null URL, redirect URI or id reaches startPlatformAuth as an empty string.
                    String authUrl = info.getAuthUrl();
                    if (authUrl == null) {
                        authUrl = "";
                    }
                    String redirectUri = info.getRedirectUri();
                    if (redirectUri == null) {
                        redirectUri = "";
                    }
                    String id = info.getId();
                    platformAuthService.startPlatformAuth(activity2, authUrl, redirectUri, id == null ? "" : id);
                }
                return Unit.INSTANCE;
            default:
                PlatformAuthInfo info2 = (PlatformAuthInfo) obj;
                activity = accountSettingDialog.getActivity();
                // A detached dialog shows nothing.
                if (activity != null) {
                    FragmentManager childFragmentManager = accountSettingDialog.getChildFragmentManager();
                    String title = activity.getString(2131886534);
                    String desc = activity.getString(2131887675);
                    String name = info2.getName();
                    // The name, or an empty string when it is null, replaces every "%@" marker in
                    // the resource text; ZipScanTask gets the same info object.
                    DialogHelper.showTwoButtonDialog(childFragmentManager, title, desc.replace("%@", name == null ? "" : name), false, null, null, () -> { new ZipScanTask(info2, 3).invoke(); return Unit.INSTANCE; }, null);
                }
                return Unit.INSTANCE;
        }
    }
}
