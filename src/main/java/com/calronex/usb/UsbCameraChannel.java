/*
 * Runs a framed request and response link to a camera peer over a pair of file streams, keyed by a
 * connection id whose bytes are matched against incoming messages. A SendThread wakes every 20 ms
 * and about once a second calls checkTimeout. That call sends connect requests until the peer
 * confirms, then pings every fifth tick, drops readiness after 16 s of silence and logs stream
 * rates every thirtieth tick. A ReceiveThread gathers bytes into a growable buffer, parses a
 * 10-byte header (int length, int uri, short resCode) and passes each complete packet to
 * handleMessage, which updates ready and the RTT statistics and posts status and message events to
 * the handler. Both threads write through the synchronized sendBuffer; until the streams are
 * assigned, sends return 0 and the receiver idles.
 */
package com.calronex.usb;

import android.os.Handler;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Arrays;

import unnamed.CameraListener;
import unnamed.CameraStatusRunnable;
import unnamed.CommonHelpers;
import unnamed.DispatchTask;
import unnamed.FrameQueueState;
import unnamed.LogFormatter;
import unnamed.LogUtils;
import unnamed.RttStats;
import unnamed.UsbLinkClock;
import unnamed.UsbLog;

public class UsbCameraChannel {

    public final String cid;

    /**
     * Encoded once with the platform default charset, written into every outgoing packet and
     * compared byte for byte with the id in each incoming action, action result, message and pong.
     */
    public final byte[] cidBytes;

    public final CameraListener listener;

    /**
     * Set true only by a successful action-1 result from the peer, and cleared by a receive
     * timeout or by a peer action 2; while false, the send thread repeats connect requests every
     * tick instead of pinging.
     */
    public volatile boolean ready;

    public final Handler handler;

    public FileInputStream inputStream;

    public FileOutputStream outputStream;

    public ReceiveThread receiveThread;

    public SendThread sendThread;

    /**
     * Uptime in ms of the last handled packet, written on the receive thread and read by
     * checkTimeout on the send thread.
     */
    public volatile int lastRecvTime;
    /**
     * Cleared together with setting ready on a successful connect result.
     */
    public boolean waitingAck;

    /**
     * Per-window counters read and reset by checkTimeout; its pending queue also holds the latest
     * 20 pong RTTs.
     */
    public final FrameQueueState videoStats;
    /**
     * samples keeps the last 10 RTTs up to 600000 ms, whether or not each one led to an update.
     */
    public final RttStats rttStats;

    public UsbCameraChannel(String str, CameraListener listener, Handler handler) {
        this.cid = str;
        this.ready = false;
        this.lastRecvTime = 0;
        this.listener = listener;
        this.handler = handler;

        // pending gets a capacity hint of 30, but handleMessage trims it to 20 entries.
        FrameQueueState videoStats = new FrameQueueState();
        videoStats.pending = new ArrayDeque<>(30);
        videoStats.head = 0;
        videoStats.tail = 0;
        videoStats.size = 0;
        videoStats.capacity = 0;
        videoStats.count = 0;
        this.videoStats = videoStats;

        RttStats rttStats = new RttStats();
        rttStats.samples = new ArrayDeque<>(30);
        rttStats.stamp = 0;
        rttStats.value = 0;
        rttStats.lastUpdateTime = 0;
        this.rttStats = rttStats;

        this.cidBytes = str.getBytes();
        this.waitingAck = false;
    }

    public class SendThread extends Thread {

        /**
         * Volatile so that clearing it from another thread ends the loop after at most one 20 ms
         * sleep plus any check in progress.
         */
        public volatile boolean mRunning;

        public SendThread() {
            super("UltronUsbSend");
            this.mRunning = true;
        }

        @Override
        public final void run() {
            UsbLog.logDetail("[usb]", "ultron usb send thread start run " + this.mRunning);
            // Starting at 0 makes the first pass run a check once uptime exceeds 990 ms; the
            // counter then numbers checks 1, 2, 3 and so on, so checkTimeout can act on every 5th
            // and 30th.
            int lastTimeoutCheckTime = 0;
            int timeoutCounter = 0;
            while (this.mRunning) {
                try {
                    int now = UsbLinkClock.uptimeMillis();
                    // With the 20 ms sleep, a check runs just over every 990 ms, so roughly once a
                    // second.
                    if (now - lastTimeoutCheckTime > 990) {
                        ++timeoutCounter;
                        checkTimeout(UsbCameraChannel.this, timeoutCounter, now);
                        lastTimeoutCheckTime = now;
                    }
                    sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            UsbLog.logDetail("[usb]", "ultron usb send thread stop");
        }
    }

    public static void checkTimeout(UsbCameraChannel manager, int counter, int timeNow) {
        String cid = manager.cid;
        UsbLog.logInfo("[usb]", CommonHelpers.buildMixedBuilder(counter, timeNow, "on time out, checkTime ", ", now ", ", mBReady ").append(manager.ready).toString());

        if (manager.ready) {
            if ((counter % 5) == 0) {
                byte[] data = manager.cidBytes;
                int size = data.length;
                // The ping payload is a 4-byte stamp, a 2-byte length and the id bytes, so an
                // 8-byte id gives payloadSize 14 and a 24-byte buffer with the 10-byte header. The peer
                // echoes the stamp in uri 101, which handleMessage turns into an RTT.
                int payloadSize = size + 6;
                ByteBuffer buffer = ByteBuffer.allocate(10 + payloadSize);
                UsbProtocol.writeHeader(payloadSize, 100, buffer);
                UsbProtocol.writeInt(timeNow, buffer);
                UsbProtocol.writeShort((short) data.length, buffer);
                buffer.put(data, 0, data.length);
                // sendBuffer writes the whole capacity, so the buffer must be exactly filled, as
                // it is here.
                int iRet = manager.sendBuffer(buffer);
                UsbLog.logInfo("[usb]", cid + ", send camera ping, stampc " + timeNow + ", iRet " + iRet);
            }

            if (timeNow > manager.lastRecvTime) {
                int elapsed = timeNow - manager.lastRecvTime;
                // Because ready is cleared here, status -2 is reported once per outage, and the
                // next tick falls through to sending connect requests again.
                if (elapsed > 16000) {
                    manager.ready = false;
                    UsbLog.logError("[usb]", cid + ", camera receive timeout, now " + timeNow + ", lastRecv " + manager.lastRecvTime);
                    manager.notifyCameraStatus(-2, cid, "recv time out");
                }
            }

            // head counts ticks since the last report, so dividing the sums by it gives per-second
            // rates.
            FrameQueueState videoStats = manager.videoStats;
            videoStats.head++;
            String statsMsg;
            // Only every 30th tick reports and resets; other ticks just advance head.
            if (counter % 30 != 0) {
                statsMsg = "";
            } else {
                int headDiv = videoStats.head;
                if (headDiv == 0) {
                    headDiv = 1;
                }
                StringBuilder builder = new StringBuilder("video fps ").append(videoStats.size / headDiv).append(", bitRate ");
                int videoBitRate = 0;
                if (videoStats.tail != 0 && videoStats.size != 0) {
                    headDiv = videoStats.head;
                    if (headDiv == 0) {
                        headDiv = 1;
                    }
                    // Example: size 900 over head 30 gives 30 fps, and tail 3750000 bytes gives
                    // 3750000*8/30/1000 = 1000 kbps.
                    videoBitRate = (videoStats.tail * 8 / headDiv) / 1000;
                }
                builder = LogFormatter.appendPair(LogFormatter.appendIntString(builder, videoBitRate, "kbps"), ", audio fps ");

                headDiv = videoStats.head;
                if (headDiv == 0) {
                    headDiv = 1;
                }
                // The audio figures use count and capacity in the same way that video uses size
                // and tail.
                builder.append(videoStats.count / headDiv).append(", bitRate ");
                int audioBitRate = 0;
                if (videoStats.capacity != 0 && videoStats.count != 0) {
                    headDiv = videoStats.head;
                    if (headDiv == 0) {
                        headDiv = 1;
                    }
                    audioBitRate = (videoStats.capacity * 8 / headDiv) / 1000;
                }
                statsMsg = LogFormatter.appendIntString(builder, audioBitRate, "kbps");

                // Resetting every counter starts a fresh window for the next 30 ticks.
                videoStats.head = 0;
                videoStats.tail = 0;
                videoStats.size = 0;
                videoStats.capacity = 0;
                videoStats.count = 0;
            }
            if (!statsMsg.isEmpty()) {
                UsbLog.logDetail("[usb]", cid + ", stream status, " + statsMsg);
            }
        } else {
            // While not ready, every tick sends a connect request, action 1, until an action
            // result of 0 sets ready.
            manager.sendCameraAction(1);
        }
    }

    public class ReceiveThread extends Thread {

        /**
         * Unparsed bytes lie between position and limit, and new data is appended at limit up to
         * capacity. handleMessage moves leftovers to index 0, so each packet starts at offset 0.
         */
        public ByteBuffer readBuffer = null;

        public volatile boolean mRunning;

        /**
         * Header of the packet being assembled; length 0 means no header has been parsed yet. It
         * is zeroed after every packet or error.
         */
        public final UsbProtocol.PacketHeader header;

        public ReceiveThread() {
            super("UltronUsbRecieve");
            this.mRunning = true;
            UsbProtocol.PacketHeader header = new UsbProtocol.PacketHeader();
            header.uri = 0;
            header.length = 0;
            header.resCode = 0;
            this.header = header;
        }

        @Override
        public final void run() {
            UsbLog.logDetail("[usb]", "ultron usb recieve thread start, mRunning " + this.mRunning);
            int length;
            ByteBuffer allocate;
            int pos;
            int limit;
            int availableLen;
            int readLen;
            while (this.mRunning) {
                try {
                    // Allocated lazily with limit 0, so it starts empty for reading.
                    if (this.readBuffer == null) {
                        this.readBuffer = ByteBuffer.allocate(2048);
                        UsbLog.logUsbVerbose("ultron usb recieve thread start allocate readBuffer");
                        if (this.readBuffer == null) {
                            sleep(100);
                            continue;
                        }
                        this.readBuffer.limit(0);
                    }

                    // grow the buffer so that a whole packet of the announced length fits
                    if (this.header.length > this.readBuffer.capacity()) {
                        // Lengths above 0x1000000 bytes are rejected; everything buffered is
                        // dropped and parsing restarts on the next read.
                        if (this.header.length > 0x1000000) {
                            UsbLog.logError("[usb]", "ultron usb recv invalid length " + this.header.length + ", capacity " + this.readBuffer.capacity());
                            this.header.uri = 0;
                            this.header.length = 0;
                            this.header.resCode = 0;
                            this.readBuffer.clear();
                            this.readBuffer.limit(0);
                            continue;
                        }
                        UsbLog.logInfo("[usb]", "ultron usb recieve thread re allocate readBuffer " + this.header.length);
                        // Position and limit carry over, so the parsed header and the partial body
                        // stay in place; copying from index 0 to the old limit covers the whole
                        // packet so far, because it begins at index 0.
                        length = this.readBuffer.position();
                        int oldLimit = this.readBuffer.limit();
                        try {
                            // The new capacity is exactly the packet length, which is enough since
                            // the packet starts at index 0; for example, a 5000-byte packet grows
                            // the 2048-byte buffer to 5000.
                            allocate = ByteBuffer.allocate(this.header.length);
                        } catch (OutOfMemoryError e) {
                            UsbLog.logError("[usb]", "ultron usb recv allocate buffer oom, length " + this.header.length + ", capacity " + this.readBuffer.capacity());
                            this.header.uri = 0;
                            this.header.length = 0;
                            this.header.resCode = 0;
                            this.readBuffer.clear();
                            this.readBuffer.limit(0);
                            continue;
                        }
                        System.arraycopy(this.readBuffer.array(), 0, allocate.array(), 0, oldLimit);
                        allocate.position(length);
                        allocate.limit(oldLimit);
                        this.readBuffer = allocate;
                    }

                    // Reads append after the current data and can fill at most up to capacity.
                    pos = this.readBuffer.limit();
                    limit = this.readBuffer.capacity();
                    availableLen = limit - pos;

                    FileInputStream stream = inputStream;
                    boolean bufferedHeader = this.header.length == 0 && this.readBuffer.remaining() >= 10;
                    if (bufferedHeader) {
                        readLen = 0;
                    } else if (stream != null) {
                        readLen = stream.read(this.readBuffer.array(), pos, availableLen);
                    } else {
                        readLen = 0;
                    }

                    // A zero result (also used when there is no stream) and -1 at end of stream
                    // both mean no data; the thread polls again after 10 ms rather than exiting.
                    if (readLen <= 0 && !bufferedHeader) {
                        sleep(10);
                        continue;
                    }
                    UsbLog.logUsbVerbose("ultron usb recv, pos " + pos + ", recvLen " + readLen);
                    this.readBuffer.limit(pos + readLen);
                    UsbLog.logUsbVerbose("ultron usb recv, remaining " + this.readBuffer.remaining());

                    // header is length, uri and resCode
                    if (this.header.length == 0 && this.readBuffer.remaining() >= 10) {
                        // Parsed once per packet, only while length is 0, and moves position past
                        // the 10 header bytes.
                        this.header.length = UsbProtocol.readInt(this.readBuffer);
                        this.header.uri = UsbProtocol.readInt(this.readBuffer);
                        this.header.resCode = UsbProtocol.readShort(this.readBuffer);
                        UsbLog.logUsbVerbose("ultron usb recv, length " + this.header.length + ", uri " + this.header.uri + ", resCode " + (int) this.header.resCode);

                        length = this.header.length;
                        // The length includes the header itself, so anything below 10 cannot be a
                        // packet. On a bad header, all buffered bytes are dropped because no point
                        // to resume parsing is known.
                        if (length < 10 || length > 0x1000000) {
                            UsbLog.logError("[usb]", "ultron usb recv invalid head, length " + this.header.length + ", uri " + this.header.uri + ", resCode " + (int) this.header.resCode);
                            this.header.uri = 0;
                            this.header.length = 0;
                            this.header.resCode = 0;
                            this.readBuffer.clear();
                            this.readBuffer.limit(0);
                            continue;
                        }
                    }
                    UsbLog.logUsbVerbose("ultron usb recv, length " + this.header.length + ", limit " + this.readBuffer.limit());
                    // Since the packet starts at index 0, a limit at or past length means the
                    // whole packet is buffered; otherwise the loop reads more, growing the buffer
                    // first if needed.
                    if (this.header.length > 0 && this.header.length <= this.readBuffer.limit()) {
                        try {
                            handleMessage(UsbCameraChannel.this, this.header, this.readBuffer);
                        } catch (BufferUnderflowException e) {
                            UsbLog.logError("[usb]", "ultron usb recv invalid packet, length " + this.header.length + ", uri " + this.header.uri + ", resCode " + (int) this.header.resCode);
                            this.header.uri = 0;
                            this.header.length = 0;
                            this.header.resCode = 0;
                            this.readBuffer.clear();
                            this.readBuffer.limit(0);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        sleep(100);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }
            }
            UsbLog.logDetail("[usb]", "ultron usb recieve thread stop");
        }
    }

    /**
     * Called on the receive thread with position just past the header and limit at least
     * header.length. It decodes one body by uri, then consumes exactly header.length bytes and
     * moves the rest to the start of buf, leaving header zeroed for the next packet.
     */
    public static void handleMessage(UsbCameraChannel manager, UsbProtocol.PacketHeader header, ByteBuffer buf) {
        int handledLen;
        int avgRtt = 0;
        byte[] myCidBytes = manager.cidBytes;
        String myCid = manager.cid;
        // Any packet, even one for another id, refreshes lastRecvTime and so holds off the 16 s
        // receive timeout.
        manager.lastRecvTime = UsbLinkClock.uptimeMillis();

        UsbLog.logUsbVerbose("recv usb protocol, now " + manager.lastRecvTime + " uri " + header.uri + ", length " + header.length + ", " + buf.remaining());

        int packetLimit = buf.limit();
        // Limiting to header.length makes reads that overrun the body throw
        // BufferUnderflowException instead of consuming the next packet's bytes; the receive loop
        // catches it.
        buf.limit(header.length);
        switch (header.uri) {
            case 1: {
                UsbProtocol.CameraAction event = new UsbProtocol.CameraAction();
                event.version = UsbProtocol.readInt(buf);
                event.clientType = UsbProtocol.readInt(buf);
                event.action = UsbProtocol.readInt(buf);
                event.cidBytes = new byte[checkLength(UsbProtocol.readShort(buf), buf)];
                buf.get(event.cidBytes);
                event.cid = new String(event.cidBytes);
                UsbLog.logDetail("[usb]", "recv camera action, action " + event.action + " ver " + event.version + " clientType " + event.clientType + ", cid " + event.cid);
                // Only version 1 is accepted. For any other version, a reply holding the peer's
                // action, result -2 and this side's id is written with writeHeader code 2.
                if (event.version != 1) {
                    UsbProtocol.CameraActionResult result = new UsbProtocol.CameraActionResult();
                    result.action = event.action;
                    result.result = -2;
                    result.cidBytes = myCidBytes;
                    // Payload is two ints, a 2-byte length and the id: 8 + 2 + id length, which is
                    // 18 for an 8-byte id, in a 28-byte buffer.
                    int itsCidLen = myCidBytes.length + 2;
                    ByteBuffer buffer = ByteBuffer.allocate(10 + 8 + itsCidLen);
                    UsbProtocol.writeHeader(itsCidLen + 8, 2, buffer);
                    UsbProtocol.writeInt(result.action, buffer);
                    UsbProtocol.writeInt(result.result, buffer);
                    UsbProtocol.writeShort((short) result.cidBytes.length, buffer);
                    buffer.put(result.cidBytes, 0, result.cidBytes.length);
                    int iRet = manager.sendBuffer(buffer);
                    UsbLog.logDetail("[usb]", LogFormatter.appendPair(myCid, ", send camera action res, action ").append(result.action).append(", result ").append(result.result).append(", iRet ").append(iRet).toString());
                } else {
                    // Action 2 for this side's id clears ready and reports status 3; other actions
                    // and ids are only logged.
                    if (event.action == 2 && Arrays.equals(event.cidBytes, myCidBytes)) {
                        manager.ready = false;
                        manager.notifyCameraStatus(3, myCid, "");
                    }
                }
                // Three ints, a 2-byte length and the id: 12 + 2 + id length, which is 22 for an
                // 8-byte id; the step after the switch skips any body bytes beyond this.
                handledLen = event.cidBytes.length + 14;
                break;
            }
            case 2: {
                UsbProtocol.CameraActionResult result = new UsbProtocol.CameraActionResult();
                result.action = UsbProtocol.readInt(buf);
                result.result = UsbProtocol.readInt(buf);
                result.cidBytes = new byte[checkLength(UsbProtocol.readShort(buf), buf)];
                buf.get(result.cidBytes);
                result.cid = new String(result.cidBytes);
                UsbLog.logDetail("[usb]", "recv camera action res, action " + result.action + " result " + result.result + ", cid " + result.cid);
                // A result for another id is logged and ignored; for this side's id, only action
                // 1, the connect request, changes state.
                if (!Arrays.equals(result.cidBytes, myCidBytes)) {
                    UsbLog.logError("[usb]", "recv camera action res, diff cid " + result.cid + ", my " + myCid);
                } else if (result.action == 1) {
                    int status = result.result;
                    // Result 0 makes the link ready and reports status 2. Any other result is
                    // passed on unchanged as the status, and ready stays false, so the send thread
                    // keeps retrying.
                    if (status == 0) {
                        manager.ready = true;
                        manager.waitingAck = false;
                        manager.notifyCameraStatus(2, myCid, "");
                    } else {
                        manager.notifyCameraStatus(status, myCid, "");
                    }
                }
                // Two ints, a 2-byte length and the id.
                handledLen = result.cidBytes.length + 10;
                break;
            }
            case 4: {
                UsbProtocol.CameraMessage message = new UsbProtocol.CameraMessage();
                message.type = 0;
                message.traceId = 0;
                message.traceId = UsbProtocol.readInt(buf);
                message.type = UsbProtocol.readInt(buf);
                message.cidBytes = new byte[checkLength(UsbProtocol.readShort(buf), buf)];
                buf.get(message.cidBytes);
                message.cid = new String(message.cidBytes);
                // The data length is a full int, checked against the bytes left in this packet
                // before allocation, so a bogus length throws rather than allocating.
                int msgLen = checkLength(UsbProtocol.readInt(buf), buf);
                message.data = new byte[msgLen];
                buf.get(message.data);
                if (!Arrays.equals(message.cidBytes, myCidBytes)) {
                    UsbLog.logUsbWarning("recv camera message, diff cid " + message.cid + ", myCid " + myCid);
                } else {
                    StringBuilder builder = LogFormatter.appendPair(myCid, ", recv camera message, traceId ");
                    LogUtils.appendPairInts(message.traceId, message.type, ", type ", ", msg ", builder);
                    UsbLog.logInfo("[usb]", builder.append(msgLen).toString());
                    // Handling moves to the handler's thread through DispatchTask code 22, which
                    // keeps the receive thread free; messages for other ids are dropped after a
                    // warning.
                    manager.handler.post(new DispatchTask(22, manager, message));
                }
                handledLen = 18 + message.cidBytes.length + message.data.length;
                break;
            }
            case 101: {
                UsbProtocol.CameraPong pong = new UsbProtocol.CameraPong();
                pong.stamp = UsbProtocol.readInt(buf);
                pong.remoteTime = UsbProtocol.readInt(buf);
                pong.cidBytes = new byte[checkLength(UsbProtocol.readShort(buf), buf)];
                buf.get(pong.cidBytes);
                pong.cid = new String(pong.cidBytes);
                if (!Arrays.equals(pong.cidBytes, myCidBytes)) {
                    UsbLog.logUsbWarning("recv camera pong, diff cid " + pong.cid + ", myCid " + myCid);
                    handledLen = pong.cidBytes.length + 10;
                    break;
                }
                // pong.stamp is the timeNow this side put in its ping, so now minus stamp is the
                // round trip in ms on this side's clock.
                int now = UsbLinkClock.uptimeMillis();
                manager.lastRecvTime = now;
                int rtt = now - pong.stamp;
                if (rtt > 100) {
                    StringBuilder builder = LogFormatter.appendPair(myCid, ", recv camera pong, stampc ");
                    LogUtils.appendPairInts(pong.stamp, now, ", now ", ", rtt ", builder);
                    UsbLog.logInfo("[usb]", builder.append(rtt).toString());
                }
                // The latest 20 RTTs are kept here, separate from the filtered samples below.
                ArrayDeque<Integer> pending = manager.videoStats.pending;
                pending.add(rtt);
                if (pending.size() > 20) {
                    pending.pollFirst();
                }
                RttStats rttStats = manager.rttStats;
                int remoteTime = pong.remoteTime;
                int stamp = pong.stamp;
                ArrayDeque<Integer> samples = rttStats.samples;
                int sampleRtt = now - stamp;
                // Samples above 600000 ms are ignored entirely and not stored.
                if (sampleRtt <= 600000) {
                    // Subtracting half the RTT maps the peer's time to the moment of the ping
                    // stamp, assuming the two directions take equal time; for example, remoteTime
                    // 5000 and RTT 40 give 4980.
                    int remoteNow = remoteTime - (sampleRtt >> 1);
                    if (samples.size() >= 10) {
                        // accept the sample if it is close to the mean of the four smallest recent RTTs,
                        // or if no update happened for a long time
                        Integer[] sorted = samples.toArray(new Integer[0]);
                        Arrays.sort(sorted);
                        int taken = 0;
                        int sum = 0;
                        for (Integer value : sorted) {
                            if (taken >= 4) {
                                break;
                            }
                            sum = value.intValue() + sum;
                            taken++;
                        }
                        // With at least 10 samples there are always four values, so sum >> 2 is
                        // their mean; for example, 20, 22, 24 and 26 give 23.
                        avgRtt = sum >> 2;
                        int scaledRtt = sampleRtt * 4;
                        // Comparing 4 times the sample with 3 and 5 times the mean accepts samples
                        // strictly between 0.75 and 1.25 of it without division. With mean 23, an
                        // RTT of 25 (100, between 69 and 115) is accepted, and 40 (160) is not.
                        if (scaledRtt > avgRtt * 3 && scaledRtt < avgRtt * 5) {
                            rttStats.update(stamp, remoteNow, now);
                        } else {
                            int lastUpdateTime = rttStats.lastUpdateTime;
                            // A rejected sample still causes an update once 600000 ms have passed
                            // since the last one, so a lasting rise in RTT cannot freeze the stats
                            // for good.
                            if (now > lastUpdateTime && now - lastUpdateTime >= 600000) {
                                rttStats.update(stamp, remoteNow, now);
                            }
                        }
                    } else {
                        // Until 10 samples exist, every sample causes an update, and avgRtt stays
                        // 0 in the log.
                        rttStats.update(stamp, remoteNow, now);
                    }
                    // Every sample in range is stored, accepted or not, and only the latest 10 are
                    // kept as the baseline.
                    samples.add(sampleRtt);
                    if (samples.size() > 10) {
                        samples.pollFirst();
                    }
                    UsbLog.logInfo("[usb]", "add rtt " + sampleRtt + ", avg " + avgRtt);
                }
                handledLen = pong.cidBytes.length + 10;
                break;
            }
            // Unknown uris are not decoded; handledLen 0 makes the step after the switch skip the
            // whole body, so the stream stays aligned.
            default:
                buf.get(header.length - 10);
                UsbLog.logUsbWarning("recv usb protocol, unknow uri " + header.uri + ", length " + header.length);
                handledLen = 0;
                break;
        }
        // Restoring the full limit exposes the bytes of any following packet for the move below.
        buf.limit(packetLimit);
        // capacity is the body size; any body bytes the case did not consume, such as trailing
        // fields, are read and discarded.
        int capacity = header.length - 10;
        if (capacity > handledLen) {
            byte[] unknownData = new byte[capacity - handledLen];
            buf.get(unknownData);
        }
        // Moves position to the packet end if the steps above left it short, so exactly
        // header.length bytes are consumed.
        if (buf.position() < header.length) {
            buf.position(header.length);
        }
        // Counts the bytes after this packet; for example, with limit 60 and length 40, 20 bytes
        // move to index 0, and buf ends with position 0 and limit 20.
        int handled = buf.remaining();
        // Zeroing the header tells the receive loop to parse a new header from these leftover
        // bytes.
        header.uri = 0;
        header.length = 0;
        header.resCode = 0;
        if (handled > 0) {
            System.arraycopy(buf.array(), buf.position(), buf.array(), 0, handled);
        }
        buf.position(0);
        buf.limit(handled);
    }

    /**
     * Rejects negative lengths and lengths past the bytes left before the packet-end limit. It
     * throws the exception the receive loop already treats as a malformed packet.
     */
    private static int checkLength(int length, ByteBuffer buf) {
        if (length < 0 || length > buf.remaining()) {
            throw new BufferUnderflowException();
        }
        return length;
    }

    /**
     * Posting to the handler makes status delivery run on the handler's thread, not on the send or
     * receive thread. Codes used here are -2 for a receive timeout, 2 for ready, 3 for a peer
     * action 2, and a peer's nonzero action result otherwise.
     */
    public final void notifyCameraStatus(int status, String cid, String msg) {
        UsbLog.logDetail("[usb]", cid + ", on camera status, status " + status + ", msg " + msg);
        handler.post(new CameraStatusRunnable(this, cid, status, msg));
    }

    /**
     * Builds a version 1, clientType 2 action packet in the layout that case 1 of handleMessage
     * parses; the send thread calls it with action 1 while not ready.
     */
    public final void sendCameraAction(int action) {
        UsbProtocol.CameraAction event = new UsbProtocol.CameraAction();
        event.cidBytes = this.cidBytes;
        event.action = action;
        event.version = 1;
        event.clientType = 2;
        int itsCidLen = event.cidBytes.length + 2;
        // Payload is three ints, a 2-byte length and the id: 12 + 2 + id length, which is 22 for
        // an 8-byte id, in a 32-byte buffer.
        ByteBuffer buffer = ByteBuffer.allocate(10 + 12 + itsCidLen);
        int totalLen = itsCidLen + 12;
        UsbProtocol.writeHeader(totalLen, 1, buffer);
        UsbProtocol.writeInt(event.version, buffer);
        UsbProtocol.writeInt(event.clientType, buffer);
        UsbProtocol.writeInt(event.action, buffer);
        UsbProtocol.writeShort((short) event.cidBytes.length, buffer);
        buffer.put(event.cidBytes, 0, event.cidBytes.length);
        int iRet = sendBuffer(buffer);
        UsbLog.logDetail("[usb]", this.cid + ", send camera action, action " + event.action + ", ver " + event.version + ", iRet " + iRet);
    }

    /**
     * Locks on the manager so that pings and connect requests from the send thread never
     * interleave on the stream with replies from the receive thread. It returns the bytes written,
     * 0 when no stream is set, or -1 on any exception.
     */
    public final int sendBuffer(ByteBuffer buffer) {
        synchronized (this) {
            try {
                FileOutputStream mOutputStream = this.outputStream;
                if (mOutputStream == null) {
                    UsbLog.logError("[usb]", "send data error, file output stream is null");
                    return 0;
                }

                // The whole backing capacity is written regardless of position, so callers must
                // allocate exactly the packet size and fill it completely.
                int len = buffer.capacity();
                mOutputStream.write(buffer.array(), 0, len);
                return len;
            } catch (Exception e) {
                UsbLog.logError("[usb]", "send data error, exception " + e);
                e.printStackTrace();
                return -1;
            }
        }
    }
}
