/*
 * Receives Hydra connection events for one BaseService. Every state change is written to the
 * shared static BaseService.hydraState and then forwarded to onStateChanged. Reaching LoggedIn
 * first runs all tasks queued in ProtoMgrProvider.taskReadyQueue and then calls onServiceReady.
 * The remaining callbacks only log.
 */
package tv.athena.live.streambase.services.base;

import com.hydra.Hydra;

import java.util.concurrent.ConcurrentLinkedQueue;

import unnamed.HydraLogger;
import unnamed.ProtoMgrProvider;

class HydraDelegate implements Hydra.Delegate {
    public final BaseService service;

    public HydraDelegate(BaseService baseService) {
        this.service = baseService;
    }

    @Override
    public final void onStateChanged(Hydra.State fromState, Hydra.State toState) {
        HydraLogger.info(service.serviceTag, "[setHydraListener] [onStateChanged] fromState = " + fromState + " ->  toState = " + toState);
        // Written before anything else, so the queued tasks and onServiceReady already see
        // LoggedIn, and LaunchTask will send.
        BaseService.hydraState = toState;
        if (toState == Hydra.State.LoggedIn) {
            ConcurrentLinkedQueue readyQueue = ProtoMgrProvider.taskReadyQueue;
            HydraLogger.verbose("sig1== ProtoMgrProvider", "onServiceReady called");
            ConcurrentLinkedQueue taskReadyQueue = ProtoMgrProvider.taskReadyQueue;
            HydraLogger.verbose("sig1== ProtoMgrProvider", "doTaskOnServiceReady taskReadyQueue:" + taskReadyQueue.size());
            // Run the tasks that were queued until the service became ready
            while (!taskReadyQueue.isEmpty()) {
                // Tasks run one by one on the callback thread, in queue order. poll can return
                // null if another thread emptied the queue after the isEmpty check, hence the null
                // test.
                Runnable runnable = (Runnable) taskReadyQueue.poll();
                if (runnable != null) {
                    HydraLogger.verbose("sig1== ProtoMgrProvider", "doTaskOnServiceReady execute runnable>>>>:" + runnable);
                    runnable.run();
                }
            }
            // Called after the queue is drained. onStateChanged below runs last, for every state
            // including LoggedIn.
            service.onServiceReady();
        }
        service.onStateChanged(toState);
    }

    @Override
    public final void onConnectionChanged(Hydra.ConnectionState connectionState) {
        HydraLogger.info(service.serviceTag, "[setHydraListener] [onConnectionChanged] " + connectionState);
    }

    @Override
    public final void onSyncServerTimestamp(long j) {
    }

    @Override
    public final void onKickoff(int i, String str) {
        HydraLogger.info(service.serviceTag, "[setHydraListener] [onKickoff] " + i + "; codeInfo = " + str);
    }

    @Override
    public final void onReAuth() {
        HydraLogger.info(service.serviceTag, "[setHydraListener] [onReAuth]");
    }
}
