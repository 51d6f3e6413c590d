/*
 * Dialog cancel listener that logs every cancel but reports analytics only for bottom-area clicks.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.HashMap;

import tv.athena.revenue.payui.view.dialog.CancelType;

public class PaySignDialogListener implements PayDialogListener2 {

    public int channelId;
    public int payChannel;
    /**
     * Passed to CurrencyParams.createParams to build the extra report fields; like the two ids, it
     * is 0 until assigned.
     */
    public int reportArg;

    @Override
    public final void onCancel(CancelType clickArea) {
        Logger4.debug("PaySignDialogListener", "PaySignDialogListener cancel clickArea:" + clickArea);
        if (clickArea == CancelType.BUTTOM_AREA_CLICK) {
            PayEventLogger.logEvent(channelId, payChannel, "64", "", "", "");

            // pay70001_0064
            HashMap params = CurrencyParams.createParams(reportArg);
            PayReportUtil.reportWithParams(channelId, payChannel, "pay70001_0064", params);
        }
    }

    @Override
    public final boolean interceptCancel(DialogInterface dialog, CancelType cancelType) {
        // Always false, so this listener never stops a cancel.
        return false;
    }
}
