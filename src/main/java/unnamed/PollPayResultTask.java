/*
 * Runs one polling round for an order's payment result. run builds a status query from the charge
 * parameters, the charge type and the order id, then bumps the shared poll counter. It sends the
 * query with a ChargeOrderStatusCallback that receives the same poller, poll state and parameters.
 */
package unnamed;

import com.yy.mobile.framework.revenuesdk.payapi.request.ChargeCurrencyReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.GetChargeOrderStatusReqParams;

class PollPayResultTask implements Runnable {
    public final PayResultPoller poller;
    public final ChargeCurrencyReqParams chargeParams;
    public final int chargeType;
    public final String orderId;
    /**
     * Shared with the callback and with later rounds, so polledTimes accumulates across rounds
     * instead of resetting for each task.
     */
    public final PollingModeInfo pollState;
    public final PayResultPoller.PollCallback callback;

    public PollPayResultTask(
            PayResultPoller poller,
            ChargeCurrencyReqParams chargeParams,
            int chargeType,
            String orderId,
            PollingModeInfo pollState,
            PayResultPoller.PollCallback callback) {
        this.poller = poller;
        this.chargeParams = chargeParams;
        this.chargeType = chargeType;
        this.orderId = orderId;
        this.pollState = pollState;
        this.callback = callback;
    }

    @Override
    public final void run() {
        PayResultPoller poller = this.poller;
        GetChargeOrderStatusReqParams params = PayResultPoller.buildStatusParams(chargeParams, chargeType, orderId);
        PollingModeInfo pollState = this.pollState;
        // Incremented before the query is sent, so the count includes the round now in flight; the
        // first run logs 1.
        pollState.polledTimes++;
        Logger4.debug("PayResultPoller", "doGetPayResult has hasPolledTimes:" + pollState.polledTimes);
        poller.payApi.queryChargeOrderStatus(params,
                new ChargeOrderStatusCallback(poller, pollState, chargeParams, params, callback));
    }
}
