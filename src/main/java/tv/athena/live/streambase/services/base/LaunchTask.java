/*
 * Performs one send attempt for BaseService.launch on a pool thread. Unless the shared Hydra state
 * is LoggedIn, it reports SvcUnReady and calls onRequestCancelled. Otherwise it registers the
 * request in pendingOperations under its opId, calls onRequestSent, and posts a TimeoutTask to the
 * main thread after the strategy's timeoutMs. If any of these steps throws, the entry is removed
 * and RequestError is reported. The request's finished flag is set after the attempt, whether it
 * succeeded or threw.
 */
package tv.athena.live.streambase.services.base;

import com.hydra.Hydra;

import unnamed.HydraLogger;
import unnamed.LogUtils;
import unnamed.PayloadOperation;
import unnamed.RetryStrategy;
import unnamed.RevenueContext;

class LaunchTask implements Runnable {
    public final BaseService service;
    public final RevenueContext listener;
    public final RetryStrategy operation;
    public final PayloadOperation request;
    public final int opId;

    public LaunchTask(int i, RevenueContext revenueContext, PayloadOperation payloadOperation, RetryStrategy retryStrategy, BaseService baseService) {
        this.service = baseService;
        this.listener = revenueContext;
        this.operation = retryStrategy;
        this.request = payloadOperation;
        this.opId = i;
    }

    @Override
    public final void run() {
        RetryStrategy retryStrategy;
        RevenueContext revenueContext = listener;

        // A request launched without a strategy still gets a default one, so the pending entry and
        // the timeout always have a RetryStrategy to read.
        if (operation == null) {
            retryStrategy = new RetryStrategy(0, 5000L);
        } else {
            retryStrategy = operation;
        }
        Operation.PackType type = Operation.PackType.Normal;
        HydraLogger.info(service.serviceTag, "Service launch op: type=" + type
                + ",max=" + request.a() + ", min=" + request.c() + ",channel=" + request.toRequest()
                + ",opId=" + opId);
        // Checked on every attempt, retries included, so a retry after a logout fails with
        // SvcUnReady instead of being sent.
        if (BaseService.hydraState != Hydra.State.LoggedIn) {
            HydraLogger.error(LogUtils.concat(service.serviceTag, "Error"), "Service SvcUnReady launch error1 opId:" + opId);
            service.removeOperation(opId);
            revenueContext.onFailure(LaunchFailure.SvcUnReady, "Service SvcUnReady Exception, Request be cancel");
            service.onRequestCancelled(request);
            return;
        }
        try {
            HydraLogger.debug(service.serviceTag, "Service launch: step1 op: type=" + type
                    + ",max=" + request.a() + ",min=" + request.c() + ",channel:" + request.toRequest()
                    + ",opId=" + opId);
            synchronized (service.pendingOperations) {
                // Registered before onRequestSent and before the timeout is posted, so the
                // TimeoutTask finds the entry unless another caller removed it first.
                service.pendingOperations.put(opId, new BaseService.PendingOperation(revenueContext, request, retryStrategy));
            }
            service.onRequestSent(opId, request);
            HydraLogger.debug(service.serviceTag, "Service launch: step2 op: type=" + type
                    + ",max=" + request.a() + ",min=" + request.c() + ",channel:" + request.toRequest()
                    + ",opId=" + opId);
            TimeoutTask timeoutTask = new TimeoutTask(opId, revenueContext, request, retryStrategy, service);
            // With a timeoutMs of 5000, the TimeoutTask runs five seconds later on the main
            // thread.
            service.mainHandler.postDelayed(timeoutTask, retryStrategy.intervalMillis);
            HydraLogger.debug(service.serviceTag, "Service launch: step3 op: type=" + type
                    + ",max=" + request.a() + ",min=" + request.c() + ",channel:" + request.toRequest()
                    + ",opId=" + opId);
        } catch (Throwable th) {
            try {
                HydraLogger.errorWithCause(service.serviceTag + "Error", "Service Request launch error2:", th);
                // Removes the entry if it was already registered. A TimeoutTask that was already
                // posted then finds nothing and does not retry a request already reported as
                // failed.
                service.removeOperation(opId);
                revenueContext.onFailure(LaunchFailure.RequestError, "Service Request Exception, Request be cancel");
            } finally {
                // Runs in finally, so the flag is set even if onFailure throws.
                Operation failed = request;
                if (!failed.finished) {
                    failed.finished = true;
                }
            }
            return;
        }
        Operation launched = request;
        if (!launched.finished) {
            launched.finished = true;
        }
    }
}
