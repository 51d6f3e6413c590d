/*
 * Click handler for VoiceChangerDialog2: mode 0 only dismisses the dialog, while any other mode
 * dismisses it and then invokes its listener, logging an info message instead when the listener is
 * null.
 */
package unnamed;

import android.view.View;

import tv.athena.klog.api.KLog;

public final class VoiceChangerDialogClickListener implements View.OnClickListener {
    public final VoiceChangerDialog2 dialog;

    public VoiceChangerDialogClickListener(VoiceChangerDialog2 dialog, int mode) {
        this.mode = mode;

        this.dialog = dialog;
    }

    public final int mode;

    @Override
    public final void onClick(View view) {
        if (mode == 0) {
            dialog.dismissAllowingStateLoss();
            return;
        }

        // The listener is read before dismissal and invoked only after dismissAllowingStateLoss
        // returns.
        var listener = dialog.callback;
        dialog.dismissAllowingStateLoss();
        if (listener == null) {
            var tag = dialog.getTAG();
            KLog.i(tag, "click try but callback lost");
        } else {
            listener.invoke();
        }
    }
}
