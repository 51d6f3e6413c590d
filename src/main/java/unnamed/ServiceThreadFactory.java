/*
 * One ThreadFactory class serves many pools, with the constructor's kind choosing how each new
 * thread is made. Most kinds build a thread directly, with a fixed name and usually as a daemon.
 * Kinds 3, 7 and 9 hand creation to helpers in other classes, and every unlisted value builds the
 * kind-8 thread. Because
 * the kind is fixed per instance, each pool that holds a factory gets consistently named threads.
 */
package unnamed;

import com.yy.yycampro.home.impl.thunder.ThunderImpl;
import com.yy.yycampro.home.main.beauty.adapter.YLKCameraAdapter;
import com.yy.yycampro.home.main.ui.bottom.MediaRecordService;
import com.yy.yycampro.home.main.ui.startway.pc.PcLiveManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

public final class ServiceThreadFactory implements ThreadFactory {
    /**
     * Values 0 through 9 select a case. Any other value, including negatives, gets the
     * UsbSourceControl thread of kind 8.
     */
    public final int kind;

    public ServiceThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable r) {
        // Daemon threads do not keep the JVM alive, so pools built with them do not block process
        // exit.
        switch (this.kind) {
            case 0:
                Thread screenPublisherExit = new Thread(r, "ScreenPublisherExit");
                screenPublisherExit.setDaemon(true);
                return screenPublisherExit;
            case 1:
                Thread hostCameraPreview = new Thread(r, "HostCameraPreview");
                hostCameraPreview.setDaemon(true);
                return hostCameraPreview;
            case 2:
                Thread videoExportExitObserver = new Thread(r, "VideoExportExitObserver");
                videoExportExitObserver.setDaemon(true);
                return videoExportExitObserver;
            case 3:
                return MediaRecordService.newDaemonThread(r);
            case 4:
                ExecutorService pcExecutor = PcLiveManager.singleThreadExecutor;
                Thread screenPcControl = new Thread(r, "ScreenPcControl");
                screenPcControl.setDaemon(true);
                return screenPcControl;
            case 5:
                Thread screenProjectionControl = new Thread(r, "ScreenProjectionControl");
                screenProjectionControl.setDaemon(true);
                return screenProjectionControl;
            case 6:
                Thread screenProjectionExitObserver = new Thread(r, "ScreenProjectionExitObserver");
                screenProjectionExitObserver.setDaemon(true);
                return screenProjectionExitObserver;
            case 7:
                return ThunderImpl.newWorkerThread(r);
            case 8:
                // The only direct case that skips setDaemon, so this thread inherits daemon status
                // from the thread that creates it.
                return new Thread(r, "UsbSourceControl");
            case 9:
                return YLKCameraAdapter.createCommandThread(r);
            default:
                // Any unlisted kind gets the kind-8 thread.
                return new Thread(r, "UsbSourceControl");
        }
    }
}
