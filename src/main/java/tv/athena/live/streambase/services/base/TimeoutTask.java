/*
 * Runs on the main thread when a request's timeout expires and chooses between retrying and giving
 * up. It acts only if it can still remove the request's entry from pendingOperations; if the entry
 * is already gone, the timeout does nothing. With retries left it calls launch again, which
 * assigns a new opId. Otherwise it reports RequestTimeout, drops the LineProtocolTest record for
 * the opId and calls onRequestDiscarded.
 */
package tv.athena.live.streambase.services.base;

import tv.athena.live.streambase.services.LineProtocolTest;

import unnamed.HydraLogger;
import unnamed.LogUtils;
import unnamed.PayloadOperation;
import unnamed.RetryStrategy;
import unnamed.RevenueContext;
import unnamed.ServiceTriple;
import unnamed.TextUtils2;

class TimeoutTask implements Runnable {
    public final BaseService service;
    public final RevenueContext callback;
    public final RetryStrategy options;
    public final PayloadOperation request;
    public final int opId;

    public TimeoutTask(int i, RevenueContext revenueContext, PayloadOperation payloadOperation, RetryStrategy retryStrategy, BaseService baseService) {
        this.service = baseService;
        this.opId = i;
        this.request = payloadOperation;
        this.callback = revenueContext;
        this.options = retryStrategy;
    }

    @Override
    public final void run() {
        int i = request.c();
        int i2 = request.a();
        ServiceTriple remove = service.removeOperation(opId);
        if (remove != null) {
            RetryStrategy remove2 = (RetryStrategy) remove.second;
            // Take retryCount 2: the first timeout sets it to 1 and relaunches, the second sets it
            // to 0 and relaunches, and the third reports failure. The request is sent three times
            // in all. A count of -1 matches neither branch and retries without limit.
            if (remove2.retryCount > 0) {
                remove2.retryCount--;
            } else if (remove2.retryCount != -1) {
                HydraLogger.error(LogUtils.concat(service.serviceTag, "Error"), "Service Timeout! Operation discard: " + PayloadOperation.class.getSimpleName() + ",max=" + i2 + ",min=" + i + " opId=" + opId);
                callback.onFailure(LaunchFailure.RequestTimeout, TextUtils2.concatIntPair(i2, i, "Service Timeout: max: ", "; min: "));
                HydraLogger.verbose("lpt==LineProtocolTest", "onReqTimeoutAndCallback: opId:" + opId + ", protocolInfo:" + (LineProtocolTest.ProtocolInfo) LineProtocolTest.pendingRequests.remove(Integer.valueOf(opId)));
                service.onRequestDiscarded(request);
                return;
            }
            HydraLogger.info(service.serviceTag, "Service Timeout! Operation will retry: " + PayloadOperation.class.getSimpleName() + ",max=" + i2 + ",min=" + i + ",traceId will re-generate" + " opId=" + opId);
            // The RetryStrategy stored in the entry is the same object LaunchTask passed here as
            // options, so the decremented count carries into the next attempt.
            service.launch(callback, request, options);
            // Looked up under the old opId; the relaunch registers under a new one.
            HydraLogger.verbose("lpt==LineProtocolTest", "onReqTimeout: opId:" + opId + ", protocolInfo:" + (LineProtocolTest.ProtocolInfo) LineProtocolTest.pendingRequests.get(opId));
        }
    }
}
