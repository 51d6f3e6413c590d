/*
 * Keeps a USB accessory link to a matching peer open for a camera channel and tears it down again.
 * start() builds a handler thread, a UsbCameraChannel and a CheckThread. The check thread and the
 * broadcasts in onReceive only post UsbEventTask or UsbAccessoryEventTask work to that handler, so
 * connecting and disconnecting run on one thread and, where they touch the shared connection
 * fields, under this object's monitor. startConnect finds the accessory, asks for permission if
 * needed and opens its descriptor; a posted type 1 task then attaches streams and send/receive
 * threads to it. The sendCamera methods frame audio, video and messages for
 * UsbCameraChannel.sendBuffer, and stopVirtualCamera undoes start.
 */
package com.calronex.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AudioFrame;
import unnamed.CameraListener;
import unnamed.CommonHelpers;
import unnamed.FrameQueueState;
import unnamed.UsbLinkClock;
import unnamed.UsbCallback;
import unnamed.UsbLog;

public class UltronUsbManager extends BroadcastReceiver {
    public static final String ACTION_USB_PERMISSION = "com.calronex.usb.ACTION_REQUEST_PERMISSION";
    public static final String UltronSDK = "YYUltronSDK";
    public static final String UltronSDK_Accessory = "YY UltronSDK Android USB";
    public Context context;
    public String cid;
    public UsbCallback usbCallback;
    public UsbManager usbManager;
    public UsbCameraChannel usbProcess;
    public UsbAccessory accessory;
    public ParcelFileDescriptor parcelFileDescriptor;
    /**
     * True from a successful openAccessory in connectUsb until disconnectUsb clears it; while it
     * is true the check thread stops asking for reconnects.
     */
    public AtomicBoolean connected = new AtomicBoolean(false);
    /**
     * Set last in start and first in stopVirtualCamera; startConnect and onReceive do nothing
     * while it is false.
     */
    public AtomicBoolean started = new AtomicBoolean(false);
    public CheckThread checkThread;
    public Handler handler;
    /**
     * Zero means no permission request has been made yet, so the throttle in connectUsb lets the
     * first request through.
     */
    public int lastPermissionRequestTime;
    public HandlerThread switchThread;

    // Periodically checks the connection (about every 5 seconds) and triggers a reconnect when disconnected.
    public class CheckThread extends Thread {
        public volatile boolean running = true;

        public CheckThread() {
            super("UltronUsbCheck");
        }

        @Override
        public final void run() {
            UsbLog.logDetail("[usb]", "ultron usb check thread start run " + this.running);
            // Starting at 0 means the first pass checks at once unless UsbLinkClock.now() is still
            // at or below 4990.
            int lastCheckTime = 0;
            int checkCount = 0;
            while (this.running) {
                try {
                    int now = UsbLinkClock.now();
                    // Waking every 20 ms and acting after more than 4990 units of
                    // UsbLinkClock.now() keeps checks close to the intended period without a
                    // timer.
                    if (now - lastCheckTime > 4990) {
                        checkCount++;
                        UltronUsbManager.checkConnection(UltronUsbManager.this, checkCount, now);
                        lastCheckTime = now;
                    }
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            UsbLog.logDetail("[usb]", "ultron usb check thread stop");
        }
    }

    /**
     * Called from the check thread, so it only reads the atomic flag and posts a type 0 task; the
     * actual connect runs later on the handler thread. A null handler means start has not run, and
     * nothing is posted.
     */
    public static void checkConnection(UltronUsbManager param, int checkCount, int now) {
        if (param.handler != null) {
            boolean bConnected = param.connected.get();
            UsbLog.logUsbVerbose(CommonHelpers.buildMixedBuilder(checkCount, now, "check usb connect, checkTime ", ", now ", ", bConnected ").append(bConnected).toString());
            if (!bConnected) {
                param.handler.post(new UsbEventTask(param, 0));
            }
        }
    }

    /**
     * Returns the first attached accessory whose manufacturer and model both equal the two
     * constants, or null when there is no manager, no list or no match.
     */
    public final UsbAccessory findAccessory() {
        if (this.usbManager == null) {
            UsbLog.logError("[usb]", "get usb accessory, UsbManager is null");
            return null;
        } else if (Settings.Secure.getInt(this.context.getContentResolver(), "adb_enabled", 0) == 1) {
            UsbLog.logError("[usb]", "get usb accessory, adb is on");
            return null;
        } else {
            UsbAccessory[] usbAccessoryList = this.usbManager.getAccessoryList();
            if (usbAccessoryList != null) {
                for (UsbAccessory usbAccessory : usbAccessoryList) {
                    if (UltronSDK.equals(usbAccessory.getManufacturer()) && UltronSDK_Accessory.equals(usbAccessory.getModel())) {
                        UsbLog.logInfo("[usb]", "get usb accessory success, usbAccessoryList " + usbAccessoryList.length);
                        return usbAccessory;
                    }
                }
            }
            UsbLog.logError("[usb]", "get usb accessory failed, usbAccessoryList " + usbAccessoryList);
            return null;
        }
    }

    /**
     * Either requests permission and returns, leaving the rest to the permission broadcast handled
     * in onReceive, or opens the accessory, marks the link connected and posts the task that
     * starts I/O. Failures to open are reported through notifyCameraStatus with -3.
     */
    public final void connectUsb(UsbAccessory usbAccessory) {
        UsbLog.logDetail("[usb]", "connect usb, parcelFileDescriptor " + this.parcelFileDescriptor);
        if (this.usbManager == null) {
            UsbLog.logDetail("[usb]", "connect usb, mUsbManager null " );
            return;
        } 
        
        if (!this.usbManager.hasPermission(usbAccessory)) {
            UsbLog.logInfo("[usb]", "connect usb, do not have permission");
            if (this.usbManager == null) {
                UsbLog.logError("[usb]", "request usb permission, UsbManager is null");
                return;
            }
            // Permission requests are throttled to one per second.
            int now = UsbLinkClock.now();
            // Example: a request at 5000 and another attempt at 5600 gives 600 < 1000, so the
            // second is dropped; an attempt at 6100 goes through and becomes the new timestamp.
            if (this.lastPermissionRequestTime > 0 && now - this.lastPermissionRequestTime < 1000) {
                return;
            }
            this.lastPermissionRequestTime = now;
            UsbLog.logDetail("[usb]", "request usb permission, mContext " + this.context);
            Intent intent = new Intent(ACTION_USB_PERMISSION);
            // Limits the permission broadcast to this app's package, where onReceive matches
            // ACTION_USB_PERMISSION.
            intent.setPackage(this.context.getPackageName());
            PendingIntent broadcast = PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
            this.usbManager.requestPermission(usbAccessory, broadcast);
            return;
        }
        
        // Closes any earlier descriptor, streams and threads first, so at most one descriptor is
        // open and the old I/O threads are stopped before new ones are made.
        disconnectUsb();
        this.accessory = usbAccessory;
        try {
            this.parcelFileDescriptor = this.usbManager.openAccessory(usbAccessory);
        } catch (RuntimeException e) {
            UsbLog.logError("[usb]", "connect usb, open accessory failed, e " + e);
            this.usbProcess.notifyCameraStatus(-3, this.cid, "open accessory failed");
            return;
        }
        if (this.parcelFileDescriptor == null) {
            UsbLog.logError("[usb]", "connect usb, open accessory failed, usbAccessory " + this.accessory);
            this.usbProcess.notifyCameraStatus(-3, this.cid, "open accessory failed");
            return;
        }
        // Set before the type 1 task is posted, so the check thread stops posting reconnects while
        // the streams are being created.
        this.connected.set(true);
        UsbLog.logDetail("[usb]", "connect usb success");
        this.handler.post(new UsbEventTask(this, 1));

    }

    /**
     * Order matters: the handler must exist before the channel, which receives it, and before the
     * check thread, whose checks post to it. started is set last so that no connect or broadcast
     * is acted on until everything is built.
     */
    public final void start(Context context, String cid, UsbManager usbManager, CameraListener cameraListener) {
        this.cid = cid;
        this.context = context;
        this.usbManager = usbManager;
        this.usbCallback = new UsbStateListener(this);
        this.switchThread = new HandlerThread("UltronUsbHadler");
        this.switchThread.start();
        
        this.handler = new Handler(switchThread.getLooper());
        this.usbProcess = new UsbCameraChannel(this.cid, cameraListener, this.handler);
        
        
        this.checkThread = new CheckThread();
        this.checkThread.start();
        this.started.set(true);
    }

    /**
     * Stops traffic in a fixed order: sends command 2 if the channel is ready, flags both I/O
     * threads to stop, closes the streams, then waits up to one second for each thread. Callers
     * other than stopVirtualCamera's own block hold this object's monitor while calling it.
     */
    public final void disconnectUsb() {
        UsbLog.logDetail("[usb]", "disconnect usb, mConnected " + this.connected.get() + ", usbProcess " + this.usbProcess);
        this.connected.set(false);
        UsbCameraChannel usbProcess = this.usbProcess;
        if (usbProcess != null) {
            UsbLog.logDetail("[usb]", "stop camera connect, ready " + usbProcess.ready);
            if (usbProcess.ready) {
                usbProcess.sendCameraAction(2);
            }
            // Any exception here skips the remaining closes and joins, but the ready flag, the
            // counters and the descriptor below are still reset.
            try {
                UsbCameraChannel.SendThread sendThread = usbProcess.sendThread;
                if (sendThread != null) {
                    sendThread.mRunning = false;
                }
                UsbCameraChannel.ReceiveThread receiveThread = usbProcess.receiveThread;
                if (receiveThread != null) {
                    receiveThread.mRunning = false;
                }
                FileOutputStream outputStream = usbProcess.outputStream;
                if (outputStream != null) {
                    outputStream.close();
                    usbProcess.outputStream = null;
                }
                FileInputStream inputStream = usbProcess.inputStream;
                if (inputStream != null) {
                    inputStream.close();
                    usbProcess.inputStream = null;
                }
                if (usbProcess.sendThread != null) {
                    UsbLog.logInfo("[usb]", "mSendThread join begin");
                    usbProcess.sendThread.join(1000L);
                    UsbLog.logInfo("[usb]", "mSendThread join end");
                }
                if (usbProcess.receiveThread != null) {
                    UsbLog.logInfo("[usb]", "mRecvThread join begin");
                    usbProcess.receiveThread.join(1000L);
                    UsbLog.logInfo("[usb]", "mRecvThread join end");
                }
            } catch (Exception e) {
                UsbLog.logError("[usb]", "stop camera connect, e " + e);
                e.printStackTrace();
            }
            // Clearing ready makes the sendCamera methods return -18 until a new connection marks
            // the channel ready again.
            usbProcess.ready = false;
            FrameQueueState frameQueueState = usbProcess.videoStats;
            frameQueueState.head = 0;
            frameQueueState.tail = 0;
            frameQueueState.size = 0;
            frameQueueState.capacity = 0;
            frameQueueState.count = 0;
            UsbLog.logDetail("[usb]", "stop camera connect, end ");
        }
        try {
            if (this.parcelFileDescriptor != null) {
                this.parcelFileDescriptor.close();
                this.parcelFileDescriptor = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.accessory = null;
    }

    /**
     * Returns -18 when there is no channel, it is not ready, or cid differs from the channel's
     * cid; otherwise 0, whatever sendBuffer returned. cid must not be null.
     */
    public final int sendCameraAudio(String cid, AudioFrame audioFrame) {
        if (this.usbProcess == null) {
            return -18;
        }
        UsbCameraChannel usbProcess = this.usbProcess;
        FrameQueueState frameQueueState = usbProcess.videoStats;
        String str = usbProcess.cid;
        boolean bReady = usbProcess.ready;
        if (!bReady || cid.compareTo(str) != 0) {
            UsbLog.logUsbWarning("send camera audio stream, bReady " + bReady + ", cid " + cid + ", myCid " + str);
            return -18;
        }
        // The 40 fixed payload bytes are the eleven fields written below: seven ints (28), the
        // timestamp long (8) and four shorts (8). Example: a 100-byte frame gives a payload length
        // of 140 passed to writeHeader and a 150-byte buffer, 10 bytes more than the payload.
        ByteBuffer allocate = ByteBuffer.allocate((audioFrame.length + 40) + 10);
        UsbProtocol.writeHeader(40 + audioFrame.length, 25, allocate);
        UsbProtocol.writeInt(cid.hashCode(), allocate);
        UsbProtocol.writeInt(audioFrame.sampleRate, allocate);
        UsbProtocol.writeInt(audioFrame.channels, allocate);
        UsbProtocol.writeInt(0, allocate);
        UsbProtocol.writeShort((short) 0, allocate);
        UsbProtocol.writeShort((short) 1, allocate);
        UsbProtocol.writeInt(usbProcess.rttStats.computeRtt(UsbLinkClock.now()), allocate);
        UsbProtocol.writeInt(audioFrame.sequence, allocate);
        allocate.putLong(audioFrame.timestamp);
        UsbProtocol.writeShort((short) 0, allocate);
        UsbProtocol.writeShort((short) audioFrame.length, allocate);
        allocate.put(audioFrame.data, 0, audioFrame.length);
        int sendBuffer = usbProcess.sendBuffer(allocate);
        // waitingAck is used here as a first-frame flag shared with sendCameraVideo: only the
        // first frame after it is cleared gets the detail log.
        if (!usbProcess.waitingAck) {
            usbProcess.waitingAck = true;
            UsbLog.logDetail("[usb]", cid + ", first frame send camera audio stream " + audioFrame.length + ", iRet " + sendBuffer);
        } else if (frameQueueState.count % 1000 == 0) {
            UsbLog.logInfo("[usb]", cid + ", send camera audio stream " + audioFrame.length + ", iRet " + sendBuffer);
        }
        // count and capacity are the audio counters; disconnectUsb zeroes them with the video
        // ones.
        frameQueueState.count++;
        frameQueueState.capacity += sendBuffer;
        return 0;
    }

    /**
     * Same readiness and cid checks as sendCameraAudio, with the same -18 result; 0 is returned
     * whatever sendBuffer reports.
     */
    public final int sendCameraMessage(String cid, int traceId, int type, byte[] msg, int msgLength) {
        if (this.usbProcess == null) {
            return -18;
        }
        UsbCameraChannel usbProcess = this.usbProcess;
        String str = usbProcess.cid;
        byte[] bArr = usbProcess.cidBytes;
        boolean bReady = usbProcess.ready;
        if (!bReady || cid.compareTo(str) != 0) {
            UsbLog.logUsbWarning("send camera message, bReady " + bReady + ", cid " + cid + ", myCid " + str);
            return -18;
        }
        // Payload is traceId (4), type (4), cid length short (2), cid bytes, msgLength int (4),
        // msg, and the RTT int (4), so 18 fixed bytes. Example: 8 cid bytes and a 20-byte message
        // give a payload of 46 and a 56-byte buffer.
        ByteBuffer allocate = ByteBuffer.allocate(((bArr.length + 18) + msgLength) + 10);
        UsbProtocol.writeHeader((bArr.length + 18) + msgLength, 4, allocate);
        UsbProtocol.writeInt(traceId, allocate);
        UsbProtocol.writeInt(type, allocate);
        UsbProtocol.writeShort((short) bArr.length, allocate);
        allocate.put(bArr, 0, bArr.length);
        UsbProtocol.writeInt(msgLength, allocate);
        allocate.put(msg, 0, msgLength);
        UsbProtocol.writeInt(usbProcess.rttStats.computeRtt(UsbLinkClock.now()), allocate);
        int sendBuffer = usbProcess.sendBuffer(allocate);
        UsbLog.logInfo("[usb]", cid + ", send camera message, traceId " + traceId + ", type " + type + ", msg " + msgLength + ", iRet " + sendBuffer);
        return 0;
    }

    /**
     * Returns -18 if no ready channel matches cid, otherwise 0 whatever sendBuffer returns; only
     * the first length bytes of data are sent.
     */
    public final int sendCameraVideo(String cid, int length, byte[] data) {
        if (this.usbProcess == null) {
            return -18;
        }
        UsbCameraChannel usbProcess = this.usbProcess;
        FrameQueueState frameQueueState = usbProcess.videoStats;
        String str = usbProcess.cid;
        byte[] bArr = usbProcess.cidBytes;
        boolean bReady = usbProcess.ready;
        if (!bReady || cid.compareTo(str) != 0) {
            UsbLog.logUsbWarning("send camera video stream, bReady " + bReady + ", cid " + cid + ", myCid " + str);
            return -18;
        }
        // Payload is cid length short (2), cid bytes, length int (4), the frame, and the RTT int
        // (4): 10 fixed bytes. Example: 8 cid bytes and a 1000-byte frame give 1018 payload bytes
        // and a 1028-byte buffer.
        ByteBuffer allocate = ByteBuffer.allocate(((bArr.length + 10) + length) + 10);
        UsbProtocol.writeHeader((bArr.length + 10) + length, 3, allocate);
        UsbProtocol.writeShort((short) bArr.length, allocate);
        allocate.put(bArr, 0, bArr.length);
        UsbProtocol.writeInt(length, allocate);
        allocate.put(data, 0, length);
        UsbProtocol.writeInt(usbProcess.rttStats.computeRtt(UsbLinkClock.now()), allocate);
        int sendBuffer = usbProcess.sendBuffer(allocate);
        if (!usbProcess.waitingAck) {
            usbProcess.waitingAck = true;
            UsbLog.logDetail("[usb]", cid + ", first frame send camera video stream " + length + ", iRet " + sendBuffer);
        } else if (frameQueueState.size % 1000 == 0) {
            UsbLog.logInfo("[usb]", cid + ", send camera video stream " + length + ", iRet " + sendBuffer);
        }
        frameQueueState.size++;
        frameQueueState.tail += sendBuffer;
        return 0;
    }

    /**
     * Synchronized so it cannot run at the same time as stopVirtualCamera's locked disconnect or
     * the disconnect tasks. Being already connected makes it a no-op apart from the lookup.
     */
    public final synchronized void startConnect() {
        if (!this.started.get()) {
            UsbLog.logDetail("[usb]", "start connect usb ignored, not started");
            return;
        }
        UsbAccessory usbAccessory = findAccessory();
        UsbLog.logDetail("[usb]", "start connect usb, usbAccessory " + usbAccessory);
        if (usbAccessory != null) {
            if (!this.connected.get()) {
                connectUsb(usbAccessory);
            }
        } else {
            // A missing accessory is reported as status -3 on every check, about every five
            // seconds while disconnected.
            this.usbProcess.notifyCameraStatus(-3, this.cid, "get usb accessory failed");
        }
    }

    public final void stopVirtualCamera() {
        UsbLog.logDetail("[usb]", "stop virtual camera begin");
        // Cleared first so broadcasts arriving during shutdown are ignored and startConnect
        // returns at once.
        this.started.set(false);
        if (this.handler != null) {
            // Drops pending connect and event tasks before the check thread is stopped.
            this.handler.removeCallbacksAndMessages(null);
        }
        try {
            if (this.checkThread != null) {
                this.checkThread.running = false;
                UsbLog.logDetail("[usb]", "mCheckThread join begin");
                // Waits at most one second; the check thread can post one more task in that time,
                // which the second removeCallbacksAndMessages below discards.
                this.checkThread.join(1000);
                UsbLog.logDetail("[usb]", "mCheckThread join end");
            }
        } catch (Exception e) {
            UsbLog.logError("[usb]", "stop check thread, e " + e);
            e.printStackTrace();
        }
        // Taken so the disconnect cannot overlap a startConnect already running on the handler
        // thread.
        synchronized (this) {
            UsbLog.logDetail("[usb]", "stop connect usb");
            disconnectUsb();
        }
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            UsbLog.logDetail("[usb]", "mSwitchThread quit begin");
            // quitSafely lets a task already running finish; the handler field itself is left set.
            this.switchThread.quitSafely();
            UsbLog.logDetail("[usb]", "mSwitchThread quit end");
            this.switchThread = null;
        }
        // With no manager, later findAccessory and connectUsb calls return early.
        this.usbManager = null;
        UsbLog.logDetail("[usb]", "stop virtual camera end");
    }

    /**
     * Every action is turned into a task posted to the handler thread; nothing is acted on unless
     * started is true. Any exception, such as USB_STATE without extras, is caught and printed.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean bStarted = this.started.get();
        try {
            UsbLog.logDetail("[usb]", "recv usb stataus, action " + action + ", started " + bStarted);
            if (bStarted) {
                if (action.equalsIgnoreCase("android.hardware.usb.action.USB_STATE")) {
                    boolean booleanExtra = intent.getExtras().getBoolean("connected");
                    UsbLog.logDetail("[usb]", "recv usb stataus, connected " + booleanExtra);
                    // A USB_STATE broadcast with connected false posts a type 2 disconnect.
                    if (!booleanExtra) {
                        this.handler.post(new UsbEventTask(this, 2));
                        return;
                    }
                    UsbAccessory usbAccessory = (UsbAccessory) intent.getParcelableExtra("accessory");
                    this.handler.post(new UsbAccessoryEventTask(this, usbAccessory, 0));
                } else if (action.equalsIgnoreCase("android.hardware.usb.action.USB_ACCESSORY_ATTACHED")) {
                    UsbAccessory usbAccessory = (UsbAccessory) intent.getParcelableExtra("accessory");
                    this.handler.post(new UsbAccessoryEventTask(this, usbAccessory, 1));
                } else if (action.equalsIgnoreCase("android.hardware.usb.action.USB_ACCESSORY_DETACHED")) {
                    this.handler.post(new UsbEventTask(this, 3));
                } else if (action.equalsIgnoreCase("android.hardware.usb.action.USB_DEVICE_DETACHED")) {
                    this.handler.post(new UsbEventTask(this, 4));
                } else if (action.equals(ACTION_USB_PERMISSION)) {
                    UsbLog.logInfo("[usb]", "recv usb stataus, permission action");
                    if (intent.getBooleanExtra("permission", false)) {
                        UsbAccessory usbAccessory = (UsbAccessory) intent.getParcelableExtra("accessory");
                        this.handler.post(new UsbAccessoryEventTask(this, usbAccessory, 2));
                        return;
                    }
                    // A denied permission is reported as status -3; the next check retries the
                    // request once the one-second throttle allows it.
                    UsbLog.logError("[usb]", "recv usb stataus, get permission false");
                    this.usbProcess.notifyCameraStatus(-3, this.cid, "get permission false");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
