/*
 * Dialog that joins the pay-flow view registry (ViewDisposeListenerHolder) while it is shown. onCreate registers it under appId,
 * userChannel and payFlowType, and onStop removes it with the same keys. Both release callbacks
 * from the flow log the event and dismiss the dialog. The key fields are read in both onCreate and
 * onStop, so changing them in between would unregister under different keys than were registered.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import tv.athena.revenue.api.pay.params.PayFlowType;
import tv.athena.revenue.payui.YYPayUIKit;

public class PayDialog extends Dialog implements PayDialogListener {
   public Activity activity;
   public int appId;
   public String logTag;
   public PayFlowType payFlowType;
   public int userChannel;

   public PayDialog(Context context, int styleResId) {
      super(context, styleResId);
   }

   public void dismiss() {
      // When an EditText holds focus, the soft keyboard is hidden through that view's window token
      // before dismissing.
      View curFocusView = this.getCurrentFocus();
      if (curFocusView instanceof EditText) {
         InputMethodManager inputMethodManager = (InputMethodManager)this.getContext().getSystemService("input_method");
         inputMethodManager.hideSoftInputFromWindow(curFocusView.getWindowToken(), 0);
      }

      // The real dismiss is skipped when DefaultUpdateRemind.isActivityAlive reports the owning activity
      // as no longer alive.
      if (DefaultUpdateRemind.isActivityAlive(this.activity)) {
         super.dismiss();
      }

   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Logger4.e(this.logTag, "onCreate mAppId:" + this.appId + " mUserChannel:" + this.userChannel);
      // Registration happens only while the pay UI kit of appId and userChannel exists, and onStop checks the
      // same condition before unregistering.
      if (YYPayUIKit.getUIKit(this.appId, this.userChannel) != null) {
         ViewDisposeListenerHolder.register(this.appId, this.userChannel, this.payFlowType, this);
      }
   }

   @Override
   public void onPayFlowViewRelease(boolean innerRelease) {
      Logger4.e(this.logTag, "==pay=flow==onDialogPayFlowViewRelease innerRelease:" + innerRelease);
      // Release goes through dismiss, so the keyboard and activity checks apply here too.
      this.dismiss();
   }

   public void onStop() {
      super.onStop();
      Logger4.e(this.logTag, "onStop");
      if (YYPayUIKit.getUIKit(this.appId, this.userChannel) != null) {
         ViewDisposeListenerHolder.unregister(this.appId, this.userChannel, this.payFlowType, this);
      }
   }

   @Override
   public void onWalletFlowRelease(boolean innerRelease) {
      Logger4.e(this.logTag, "==pay=flow==onWalletPayFlowViewRelease innerRelease:" + innerRelease);
      this.dismiss();
   }
}
