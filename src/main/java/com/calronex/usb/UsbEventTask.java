/*
 * Carries one USB event from the check thread or the broadcast receiver to the manager's handler
 * thread. Type 0 goes through the UsbStateListener to startConnect, type 1 attaches streams and
 * I/O threads to the just-opened descriptor, and every other type disconnects under the manager's
 * monitor.
 */
package com.calronex.usb;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import unnamed.UsbLog;

// Runs a USB event on the handler thread: 0 = check, 1 = start camera connect, others = disconnect.
public final class UsbEventTask implements Runnable {
    public final UltronUsbManager manager;
    public final int type;

    public UsbEventTask(UltronUsbManager ultronUsbManager, int i) {
        this.type = i;
        this.manager = ultronUsbManager;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                // The cast holds because start() always assigns a UsbStateListener to usbCallback.
                UsbStateListener usbStateListener = (UsbStateListener) this.manager.usbCallback;
                String str = "check";
                usbStateListener.onUsbEvent(null, str);
                return;
            case 1:
                UltronUsbManager ultronUsbManager = ((UsbStateListener) this.manager.usbCallback).manager;
                UsbLog.logDetail("[usb]", "start camera connect, descriptor " + ultronUsbManager.parcelFileDescriptor);
                // Does nothing if the descriptor was already closed by a disconnect between
                // connectUsb and this task.
                if (ultronUsbManager.usbProcess != null && ultronUsbManager.parcelFileDescriptor != null) {
                    ultronUsbManager.usbProcess.sendThread = ultronUsbManager.usbProcess.new SendThread();
                    ultronUsbManager.usbProcess.receiveThread = ultronUsbManager.usbProcess.new ReceiveThread();
                    // Both streams share the one accessory descriptor and are assigned before the
                    // threads start, so the threads never see null streams.
                    ultronUsbManager.usbProcess.inputStream = new FileInputStream(ultronUsbManager.parcelFileDescriptor.getFileDescriptor());
                    ultronUsbManager.usbProcess.outputStream = new FileOutputStream(ultronUsbManager.parcelFileDescriptor.getFileDescriptor());
                    ultronUsbManager.usbProcess.sendThread.start();
                    ultronUsbManager.usbProcess.receiveThread.start();
                    return;
                }
                return;
            case 2:
                UltronUsbManager ultronUsbManager2 = ((UsbStateListener) this.manager.usbCallback).manager;
                // The break inside the synchronized block releases the lock and leaves the switch;
                // cases 2, 3 and the default all do the same disconnect.
                synchronized (ultronUsbManager2) {
                    UsbLog.logDetail("[usb]", "stop connect usb");
                    ultronUsbManager2.disconnectUsb();
                    break;
                }
            case 3:
                UltronUsbManager ultronUsbManager3 = ((UsbStateListener) this.manager.usbCallback).manager;
                synchronized (ultronUsbManager3) {
                    UsbLog.logDetail("[usb]", "stop connect usb");
                    ultronUsbManager3.disconnectUsb();
                    break;
                }
            default:
                UltronUsbManager ultronUsbManager4 = ((UsbStateListener) this.manager.usbCallback).manager;
                synchronized (ultronUsbManager4) {
                    UsbLog.logDetail("[usb]", "stop connect usb");
                    ultronUsbManager4.disconnectUsb();
                    break;
                }
        }
    }
}
