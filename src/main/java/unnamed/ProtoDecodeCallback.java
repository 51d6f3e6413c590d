/*
 * Routes the decode outcomes for a HydraServiceProxy, and a decode failure is only logged. On
 * success, appData that begins with the proxy's tag carries a numeric job id. Non-null appData
 * without that prefix is ignored. Null appData goes to handleBroadcast with this callback's index.
 */
package unnamed;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;

import tv.athena.live.streambase.services.core.Mob;

class ProtoDecodeCallback implements Mob.ResponseCallback {
    public final HydraServiceProxy outer;
    public final int index;

    public ProtoDecodeCallback(HydraServiceProxy outer, int index) {
        this.outer = outer;
        this.index = index;
    }

    @Override
    public final void onError() {
        HydraLogger.debug(this.outer.getTag(), "processSvcData onDecodeFailed() called");
    }

    @Override
    public final void onResponse(String appData, byte[] response, int max, int min) throws InvalidProtocolBufferNanoException,
            IllegalAccessException, InstantiationException {
        HydraServiceProxy outer = this.outer;
        String tag = outer.getTag();
        HydraLogger.debug(tag, "launch onDecodeSuccess() max:" + max + ",min:" + min + ",appData:" + appData);
        if (appData != null) {
            if (appData.startsWith(tag)) {
                // For example, with tag "svc" and appData "svc17", 17 is parsed; a non-numeric
                // suffix throws NumberFormatException.
                HydraServiceProxy.handleJobResponse2(outer, Integer.parseInt(appData.substring(tag.length())), min, response);
            }
            return;
        }
        HydraServiceProxy.handleBroadcast(outer, this.index, max, min, response);
    }
}
