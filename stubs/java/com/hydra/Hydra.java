/*
 * Stand-in for the service channel SDK (the long-lived link to the app's servers). The channel
 * has a server only when the setting `hydra.server` (a system property, host:port) names one:
 * while it is connected to that server it is logged in (the delegates hear Unavailable -> LoggedIn,
 * and LoggedIn -> Unavailable when the connection ends), sent data goes to that server, and each
 * message the server sends, an answer or a push, reaches the listeners as a unicast. Without such
 * a server its state stays Unavailable and sent data goes nowhere. A frame either way is the
 * service type and the message's length (two big-endian int32), then the message's bytes.
 */
package com.hydra;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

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

    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private static final List<Delegate> delegates = new CopyOnWriteArrayList<>();

    /** The server the channel reads from, or null. */
    private static String linkedServer;

    /** The connection to linkedServer while it is open, or null. */
    private static DataOutputStream link;

    private static volatile State state = State.Unavailable;

    private Hydra() {
    }

    public static State getState() {
        return state;
    }

    public static void setLogger(Logger l) {
        logger = l;
    }

    public static void initSvc(Context context, String appId, String version, SvcInitExtendParam param) {
        Logger l = logger;
        if (l != null) l.log(2, "service channel not available: no server");
        connect();
    }

    public static void addDelegate(Delegate delegate) {
        delegates.add(delegate);
    }

    public static void removeDelegate(Delegate delegate) {
        delegates.remove(delegate);
    }

    private static void changeState(State to) {
        State from = state;
        state = to;
        for (Delegate delegate : delegates) {
            delegate.onStateChanged(from, to);
        }
    }

    /** Listeners get the messages that the server of `hydra.server` pushes. */
    public static void addListener(Listener listener) {
        listeners.add(listener);
        connect();
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** Starts reading from the server that `hydra.server` names, once per server. */
    private static synchronized void connect() {
        String server = System.getProperty("hydra.server");
        if (server == null || server.equals(linkedServer)) return;
        linkedServer = server;
        Thread reader = new Thread(() -> read(server), "hydra-link");
        reader.setDaemon(true);
        reader.start();
    }

    private static void read(String server) {
        int colon = server.lastIndexOf(':');
        DataOutputStream out = null;
        try (Socket socket = new Socket(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1)));
             DataInputStream in = new DataInputStream(socket.getInputStream())) {
            out = new DataOutputStream(socket.getOutputStream());
            synchronized (Hydra.class) {
                if (!server.equals(linkedServer)) return;
                link = out;
                changeState(State.LoggedIn);
            }
            while (true) {
                int svcType = in.readInt();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                Message message = new Message(data);
                for (Listener listener : listeners) {
                    listener.onRecv(makeTraceId("push"), svcType, message);
                }
            }
        } catch (IOException | RuntimeException e) {
            Logger l = logger;
            if (l != null) l.log(2, "service channel to " + server + " closed: " + e);
        } finally {
            synchronized (Hydra.class) {
                if (server.equals(linkedServer)) linkedServer = null;
                if (out != null && link == out) {
                    link = null;
                    changeState(State.Unavailable);
                }
            }
        }
    }

    public static void subscribe(List<DigitGroupAndAppIds> groups) {
    }

    public static void subscribeCustom(List<?> groups) {
    }

    public static String makeTraceId(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "");
    }

    /** Sends req's data to the server of the open connection; with none it goes nowhere. */
    public static void sendSvcData(SvcDataReq req) {
        synchronized (Hydra.class) {
            if (link == null) return;
            try {
                link.writeInt(req.svcType);
                link.writeInt(req.data.length);
                link.write(req.data);
                link.flush();
            } catch (IOException e) {
                Logger l = logger;
                if (l != null) l.log(2, "service channel send failed: " + e);
            }
        }
    }
}
