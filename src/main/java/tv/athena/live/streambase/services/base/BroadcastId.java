package tv.athena.live.streambase.services.base;

import unnamed.BroadcastListener;

/**
 * Broadcast ids: a listener is filed under "serviceType|moduleId|uriId", the same
 * "svcType|svcId|methodId" key that HydraServiceProxy.handleBroadcast looks a broadcast up by.
 */
public final class BroadcastId {
    private BroadcastId() {
    }

    public static String of(BroadcastListener listener) {
        return listener.getServiceType() + "|" + listener.getModuleId() + "|" + listener.getUriId();
    }
}
