/*
 * Declares one lookup that returns the PayFlowModel for a given PayFlowType; IYYPayController
 * extends this interface.
 */
package tv.athena.revenue.payui.controller;

import tv.athena.revenue.api.pay.params.PayFlowType;
import tv.athena.revenue.payui.model.PayFlowModel;

/**
 * Title: IH5PayModelProvider
 */
public interface IH5PayModelProvider {
    PayFlowModel getPayFlowModel(PayFlowType payType);
}
