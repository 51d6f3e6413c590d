/*
 * Stand-in for the service channel SDK (the long-lived link to the app's servers). There is no
 * server behind it: the channel never logs in, so its state stays Unavailable, sent data gets no
 * reply and no message or broadcast is ever received.
 */
package com.hydra;

import android.content.Context;

import java.util.List;
import java.util.UUID;

public final class Hydra {
    public enum State {
        Unavailable, Connecting, Connected, LoggedIn
    }

    public enum ConnectionState {
        Disconnected, Connecting, Connected
    }

    public interface Delegate {
        void onStateChanged(State from, State to);

        void onConnectionChanged(ConnectionState state);

        void onSyncServerTimestamp(long timestamp);

        void onKickoff(int code, String reason);

        void onReAuth();
    }

    public interface Listener {
        void onRecv(String traceId, int svcType, DigitGroup group, Message message);

        void onResp(String traceId, int svcType, Message message);

        void onRecv(String traceId, int svcType, Message message);
    }

    public interface Logger {
        void log(int level, String message);
    }

    public static class SvcInitExtendParam {
        public int appFaction;
        public boolean useIPv6Preference;
        public int terminalType;
        public String appKey;
        public String gslbAppId;
    }

    public static class SvcDataReq {
        public final String traceId;
        public final String context;
        public final int svcType;
        public final int subSid;
        public final byte[] data;

        public SvcDataReq(String traceId, String context, int svcType, int subSid, byte[] data) {
            this.traceId = traceId;
            this.context = context;
            this.svcType = svcType;
            this.subSid = subSid;
            this.data = data;
        }
    }

    private static volatile Logger logger;

    private Hydra() {
    }

    public static State getState() {
        return State.Unavailable;
    }

    public static void setLogger(Logger l) {
        logger = l;
    }

    public static void initSvc(Context context, String appId, String version, SvcInitExtendParam param) {
        Logger l = logger;
        if (l != null) l.log(2, "service channel not available: no server");
    }

    /** The state never changes, so delegates are never called. */
    public static void addDelegate(Delegate delegate) {
    }

    public static void removeDelegate(Delegate delegate) {
    }

    /** Nothing is ever received, so listeners are never called. */
    public static void addListener(Listener listener) {
    }

    public static void removeListener(Listener listener) {
    }

    public static void subscribe(List<DigitGroupAndAppIds> groups) {
    }

    public static void subscribeCustom(List<?> groups) {
    }

    public static String makeTraceId(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "");
    }

    public static void sendSvcData(SvcDataReq req) {
    }
}
