/*
 * Declares a getter and setter for a single PaySplitOrderInfo value.
 */
package tv.athena.revenue.payui.controller;

import tv.athena.revenue.payui.model.PaySplitOrderInfo;

public interface IPaySplitOrderManager {

    PaySplitOrderInfo getSplitOrderInfo();

    void setSplitOrderInfo(PaySplitOrderInfo splitOrderInfo);
}
