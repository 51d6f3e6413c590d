/*
 * Hands one status of the USB camera link to the channel's listener, on the handler's thread.
 */
package unnamed;

import com.calronex.usb.UsbCameraChannel;

public class CameraStatusRunnable implements Runnable {
    public final UsbCameraChannel channel;
    public final String cid;
    public final int status;
    public final String msg;

    public CameraStatusRunnable(UsbCameraChannel channel, String cid, int status, String msg) {
        this.channel = channel;
        this.cid = cid;
        this.status = status;
        this.msg = msg;
    }

    @Override
    public void run() {
        CameraListener listener = channel.listener;
        if (listener != null) {
            listener.onVirtualCameraStatus(status, cid, msg);
        }
    }
}
