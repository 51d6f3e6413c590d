/*
 * Stand-in for an NDI sender. It does local work: a sender publishes its source under its name on
 * this machine only, as a TCP listener on the loopback address (find(name) gives the address that
 * a receiver connects to; there is no network discovery). Each open receiver connection counts as
 * one receiver until the receiver closes it. Frames are not sent: the runtime has no frame call.
 * The handle (a) is non-zero while the sender exists, 0 when it could not be created or after a().
 */
package com.yy.yyndi;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class yyNdiSend {
    private static final Map<String, yyNdiSend> SOURCES = new ConcurrentHashMap<>();

    /** Native sender handle; 0 when no sender exists. */
    public long a;

    private final String sourceName;
    private final Set<Socket> receivers = ConcurrentHashMap.newKeySet();
    private ServerSocket server;

    public yyNdiSend(String sourceName, String groups) {
        this.sourceName = sourceName;
        try {
            server = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            return;
        }
        a = server.getLocalPort();
        SOURCES.put(sourceName, this);
        Thread acceptor = new Thread(this::acceptReceivers, "ndi-send");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The address where a receiver on this machine reaches the source of that name; null if none. */
    public static InetSocketAddress find(String sourceName) {
        yyNdiSend send = SOURCES.get(sourceName);
        return send == null ? null : (InetSocketAddress) send.server.getLocalSocketAddress();
    }

    private void acceptReceivers() {
        while (!server.isClosed()) {
            Socket receiver;
            try {
                receiver = server.accept();
            } catch (IOException e) {
                return;
            }
            receivers.add(receiver);
            Thread reader = new Thread(() -> {
                try (InputStream in = receiver.getInputStream()) {
                    while (in.read() != -1) {
                    }
                } catch (IOException ignored) {
                } finally {
                    receivers.remove(receiver);
                }
            }, "ndi-receiver");
            reader.setDaemon(true);
            reader.start();
        }
    }

    /** Destroys the sender: the source is withdrawn and its receivers are disconnected. */
    public void a() {
        a = 0;
        SOURCES.remove(sourceName, this);
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException ignored) {
        }
        for (Socket receiver : receivers) {
            try {
                receiver.close();
            } catch (IOException ignored) {
            }
        }
    }

    public int getReceiverCount() {
        return receivers.size();
    }
}
