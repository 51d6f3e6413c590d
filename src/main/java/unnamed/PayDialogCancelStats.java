/*
 * Reports a pay dialog dismissal as a statistics event plus a log line, choosing the event name
 * from how the dialog was cancelled.
 */
package unnamed;

import tv.athena.revenue.payui.view.dialog.CancelType;

public class PayDialogCancelStats {

    /**
     * Cancel types other than the bottom-area and empty-area clicks report nothing.
     */
    public static void reportCancel(int pageType, int clickArea, CancelType cancelType) {
        if (cancelType == CancelType.BUTTOM_AREA_CLICK) {
            PayUIEventStatisticsUtil.reportEvent(pageType, clickArea, "paypageclose_bt");
            Logger4.info("PayDialogStatistic", "paypageclose_bt");
        } else if (cancelType == CancelType.EMPTY_AREA_CLICK) {
            PayUIEventStatisticsUtil.reportEvent(pageType,clickArea,"paypageclose_transparent");
            Logger4.info("PayDialogStatistic", "paypageclose_transparent");
        }
    }
}
