/*
 * Forwards every Hydra message, whether broadcast, response or unicast, to the owning service's
 * onMessage with its trace id, service type and payload. The three callbacks differ only in their
 * log line, which is written only while logEnabled is true.
 */
package tv.athena.live.streambase.services.base;

import com.hydra.DigitGroup;
import com.hydra.Hydra;
import com.hydra.Message;

import unnamed.HydraLogger;

class HydraListener implements Hydra.Listener {
    public final BaseService service;

    public HydraListener(BaseService baseService) {
        this.service = baseService;
    }

    @Override
    public final void onRecv(String str, int i, DigitGroup digitGroup, Message byteBuffer) {
        if (service.logEnabled) {
            // Only broadcasts carry a DigitGroup; its type and id are logged but not passed to
            // onMessage.
            HydraLogger.info(service.serviceTag, HydraRespType.BROADCAST + "traceId: " + str + " svcType " + i + " groupType " + digitGroup.getType() + "groupId " + digitGroup.getId());
        }
        service.onMessage(str, i, byteBuffer);
    }

    @Override
    public final void onResp(String str, int i, Message byteBuffer) {
        if (service.logEnabled) {
            HydraLogger.info(service.serviceTag, HydraRespType.RESPONSE + "traceId: " + str + " svcType " + i);
        }
        service.onMessage(str, i, byteBuffer);
    }

    @Override
    public final void onRecv(String str, int i, Message byteBuffer) {
        if (service.logEnabled) {
            HydraLogger.info(service.serviceTag, HydraRespType.UNICAST + "traceId: " + str + " svcType " + i);
        }
        service.onMessage(str, i, byteBuffer);
    }
}
