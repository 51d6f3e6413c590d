/*
 * A dialog tied to the pay-flow view lifecycle. onCreate registers it with
 * ViewDisposeListenerHolder, onStop unregisters it, and either release callback dismisses it. Both
 * registration steps happen only while the pay UI kit of the app id and user channel exists, and registration also
 * needs a non-null pay flow type. dismiss reaches the platform dismiss only when
 * DefaultUpdateRemind.isActivityAlive accepts the stored context.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import tv.athena.revenue.api.pay.params.PayFlowType;
import tv.athena.revenue.payui.YYPayUIKit;

public class PayFlowDialog extends Dialog implements PayDialogListener {
    public final int mAppId;
    public final Context mContext;
    public final PayFlowType mPayFlowType;
    public String mTag;
    public final int mUserChannel;

    @Override
    public final void dismiss() {
        Logger4.log(this.mTag, "dismiss");
        // When the context check fails, the call is only logged, and the dialog stays showing.
        if (DefaultUpdateRemind.isActivityAlive(this.mContext)) {
            super.dismiss();
        }
    }

    @Override
    public final void onWalletFlowRelease(boolean innerRelease) {
        String message = "==pay=flow==onWalletPayFlowViewRelease innerRelease:" + innerRelease;
        Logger4.log(this.mTag, message);
        dismiss();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String message = "onCreate mAppId:" + this.mAppId + " mUserChannel:" + this.mUserChannel;
        String tag = this.mTag;
        Logger4.log(tag, message);
        PayFlowType payFlowType = this.mPayFlowType;
        if (payFlowType != null) {
            if (YYPayUIKit.getUIKit(this.mAppId, this.mUserChannel) != null) {
                ViewDisposeListenerHolder.register(this.mAppId, this.mUserChannel, payFlowType, this);
            }
        } else {
            Logger4.log(tag, "registerPayViewDisposeListener ignore");
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        Logger4.log(this.mTag, "onStop");
        if (YYPayUIKit.getUIKit(this.mAppId, this.mUserChannel) != null) {
            // Passes mPayFlowType even when it is null, in which case onCreate never registered
            // this dialog.
            ViewDisposeListenerHolder.unregister(this.mAppId, this.mUserChannel, this.mPayFlowType, this);
        }
    }

    @Override
    public final void show() {
        super.show();
        Logger4.log(this.mTag, "dismiss");
    }

    @Override
    public final void onPayFlowViewRelease(boolean innerRelease) {
        String message = "==pay=flow==onDialogPayFlowViewRelease innerRelease:" + innerRelease;
        Logger4.log(this.mTag, message);
        dismiss();
    }

    public PayFlowDialog(int appId, int userChannel, Context context, PayFlowType payFlowType) {
        super(context, 2131951999);
        this.mTag = "SafeDismissDialog";
        // The hash code suffix gives each dialog its own log tag.
        this.mTag += "@" + hashCode();
        this.mAppId = appId;
        this.mUserChannel = userChannel;
        this.mContext = context;
        this.mPayFlowType = payFlowType;
        getWindow().clearFlags(67108864);
        getWindow().addFlags(Integer.MIN_VALUE);
        // Status bar colour 0 has every ARGB channel set to zero, which makes it fully
        // transparent.
        getWindow().setStatusBarColor(0);
    }
}
