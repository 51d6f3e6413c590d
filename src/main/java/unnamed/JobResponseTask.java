/*
 * Delivers one matched Hydra response on the service's main-thread executor: the operation is
 * marked finished (so a late timeout for it does nothing more) and the launch callback gets
 * onLaunchSuccess with the operation id, the response's minor type and the unpacked body.
 * A callback that throws is logged and swallowed, so one bad listener cannot break the executor.
 */
package unnamed;

import tv.athena.live.streambase.services.core.Unpack;

public final class JobResponseTask implements Runnable {
    public final HydraServiceProxy proxy;
    public final PayloadOperation operation;
    public final int respType;
    public final Unpack response;
    public final RevenueContext callback;
    public final int opId;

    public JobResponseTask(HydraServiceProxy proxy, PayloadOperation operation, int respType, Unpack response,
                           RevenueContext callback, int opId) {
        this.proxy = proxy;
        this.operation = operation;
        this.respType = respType;
        this.response = response;
        this.callback = callback;
        this.opId = opId;
    }

    @Override
    public void run() {
        operation.finished = true;
        if (callback == null) {
            HydraLogger.error(proxy.getTag(), "handleJobResponse() no callback: opId=" + opId + ", minorType=" + respType);
            return;
        }
        try {
            callback.onLaunchSuccess(opId, respType, response);
        } catch (Throwable t) {
            HydraLogger.error(proxy.getTag(), "handleJobResponse() callback failed: opId=" + opId + ", " + t);
        }
    }
}
