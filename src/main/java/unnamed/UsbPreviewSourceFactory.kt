/*
 * Creates USB video sources from USB specs. All sources share one device registry, one option pool
 * and one background drain thread. The factory tracks every source it creates so that releaseAll
 * can release them together. After release, resolve rejects every spec.
 */
package unnamed

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import com.yy.yycampro.video.source.usb.UsbDeviceRegistry
import com.yy.yycampro.video.source.usb.UsbVideoSource
import java.util.LinkedHashSet
import java.util.concurrent.CompletableFuture

class UsbPreviewSourceFactory(context: Context) : Resolver {
    var released = false
    var releaseFuture: CompletableFuture<Void>? = null

    val pool = UsbVideoSourceOptions()
    val usbMonitor: UsbDeviceRegistry
    val appContext: Context = context.applicationContext

    init {
        this.usbMonitor = UsbDeviceRegistry(appContext, UsbPermissionRequester.Defaults.DEFAULT)
    }

    val drainThread: HandlerThread = HandlerThread("UsbPreviewDrain").apply { start() }
    val drainHandler: Handler = Handler(drainThread.looper)
    
    internal val sources = LinkedHashSet<UsbVideoSource>()

    /**
     * Repeated calls are harmless. The first call marks the factory released and starts releasing
     * a snapshot of the tracked sources, and later calls return the same future. Once all source
     * releases complete, the registry is closed and the drain thread quits; a failure fails the
     * future and clears it, so a later call tries again.
     */
    @Synchronized
    fun releaseAll(): CompletableFuture<Void> {
        releaseFuture?.let { return it }
        
        val future = CompletableFuture<Void>()
        releaseFuture = future
        released = true
        
        val futures = sources.toList().map { it.release() }.toTypedArray()
        CompletableFuture.allOf(*futures)
            .whenComplete { _, error ->
                if (error != null) {
                    synchronized(this) { releaseFuture = null }
                    future.completeExceptionally(error)
                } else {
                    // The finally makes quitSafely run even if close throws.
                    runCatching {
                        try {
                            usbMonitor.close()
                        } finally {
                            drainThread.quitSafely()
                        }
                    }.onSuccess {
                        future.complete(null)
                    }.onFailure { e ->
                        synchronized(this) { releaseFuture = null }
                        future.completeExceptionally(e)
                    }
                }
            }
        
        return future
    }

    /**
     * Rejects calls after release and any spec that is not USB. Each call builds a new source,
     * never reusing an existing one, and records it for releaseAll.
     */
    @Synchronized
    override fun resolve(spec: VideoSource): CacheKey {
        if (released) {
            throw IllegalStateException("USB 源工厂已释放")
        }
        
        if (spec !is VideoSource.UsbSource) {
            throw IllegalArgumentException("USB 源工厂只接受 Usb spec")
        }
        
        val usb = UsbVideoSource(
            appContext,
            spec,
            usbMonitor,
            drainHandler,
            pool,
            DispatchFunction(this, 22)
        )
        
        sources.add(usb)
        return usb
    }
}
