/*
 * One ThreadFactory class serves many pools, with the constructor's kind choosing how each new
 * thread is made. Most kinds build a thread directly, with a fixed name and usually as a daemon;
 * kind 7 hands creation to ThunderImpl's worker-thread helper, and every unlisted value builds the
 * kind-8 thread. Because
 * the kind is fixed per instance, each pool that holds a factory gets consistently named threads.
 */
package unnamed;

import com.yy.yycampro.home.impl.thunder.ThunderImpl;
import com.yy.yycampro.home.main.ui.startway.pc.PcLiveManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

public final class ServiceThreadFactory implements ThreadFactory {
    /**
     * Values 0, 1, 2, 4, 6 and 7 select a case; any other value, 8 included, gets the
     * UsbSourceControl thread.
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
            case 4:
                ExecutorService pcExecutor = PcLiveManager.singleThreadExecutor;
                Thread screenPcControl = new Thread(r, "ScreenPcControl");
                screenPcControl.setDaemon(true);
                return screenPcControl;
            case 6:
                Thread screenProjectionExitObserver = new Thread(r, "ScreenProjectionExitObserver");
                screenProjectionExitObserver.setDaemon(true);
                return screenProjectionExitObserver;
            case 7:
                return ThunderImpl.newWorkerThread(r);
            default:
                // Kind 8 (and any unlisted kind): the only direct case that skips setDaemon, so
                // this thread inherits daemon status from the thread that creates it.
                return new Thread(r, "UsbSourceControl");
        }
    }
}
