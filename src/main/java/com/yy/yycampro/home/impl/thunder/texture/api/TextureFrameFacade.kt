/*
 * Lazily builds, shares and tears down the overlay pipeline for two render paths. On the camera
 * path, a FrameCompositor registered on the bridge draws the camera VideoOverlayProcessor and then
 * the OverlayImageProcessor. On the screen-record path, ScreenRecordFixedCanvasComposer draws onto
 * a 16:9 or 9:16 canvas. Each synchronized ensure method creates its component once and pulls in
 * its dependencies, so one VideoOverlayManager feeds both video processors and one
 * OverlayImageController drives both image sides. The start-live type lives in one volatile field,
 * which processors read through lambdas and which is pushed into the controller and manager.
 * Shutdown has two phases: beginStop closes the facade under its lock, then continueDestroy waits
 * for the composer, lifecycle gate and bridge before releaseAll runs.
 */
package com.yy.yycampro.home.impl.thunder.texture.api

import android.annotation.SuppressLint
import android.util.TypedValue
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.fragment.app.FragmentManager

import com.yy.yycampro.baselib.api.home.IStartWayService
import com.yy.yycampro.home.R
import com.yy.yycampro.home.impl.thunder.texture.TextureFrameBridge
import com.yy.yycampro.home.impl.thunder.texture.processor.OverlayImageProcessor
import com.yy.yycampro.home.impl.thunder.texture.processor.OverlayLayerRenderer
import com.yy.yycampro.home.impl.thunder.texture.processor.VideoOverlayProcessor
import com.yy.yycampro.home.impl.thunder.texture.screenrecord.composite.ScreenRecordFixedCanvasComposer
import com.yy.yycampro.home.impl.thunder.texture.screenrecord.composite.ScreenRecordOverlayImageController
import com.yy.yycampro.home.main.screenrecord.ProducerStopCoordinator
import com.yy.yycampro.home.main.screenrecord.ScreenRecordSession
import com.yy.yycampro.home.impl.thunder.texture.video.VideoStreamSurfaceOwner
import com.yy.yycampro.home.main.ui.debug.ui.OverlayControlFragment

import tv.athena.klog.api.KLog

import unnamed.AppContextHolder
import unnamed.AxisCenter
import unnamed.FrameCompositor
import unnamed.ILayerRenderer
import unnamed.ImageOverlayLayer
import unnamed.OverlayImageController
import unnamed.OverlayLayerApi
import unnamed.OverlayProcessorWrapper
import unnamed.ScreenRecordLayout
import unnamed.ScreenRecordLayoutCtrl
import unnamed.VideoMaterialLayer
import unnamed.VideoOverlayManager
import unnamed.VideoTextureExporter
import unnamed.ViewModelCallbackClient

/**
 * Facade for accessing all path APIs.
 * 
 * This singleton provides centralized access to:
 * 
 * **Camera Path**:
 * - VideoOverlayProcessor renders decoded video frames
 * - OverlayImageProcessor draws overlay images
 * - Pipeline: VideoOverlayProcessor → OverlayImageProcessor
 * 
 * **Screen Record Path** (ScreenRecordFixedCanvasComposer):
 * - ScreenRecordVideoOverlayProcessor renders video frames
 * - ScreenRecordOverlayImageController draws overlay images
 * 
 * All API controllers are lazily initialized and cached under the facade's lock.
 */
class TextureFrameFacade(
    val bridge: TextureFrameBridge
) {

    /** The bridge's current export texture size (exportWidth/exportHeight, 0 before init). */
    val frameState: TextureFrameBridge get() = bridge
    
    // =========================================================================
    // Camera Path
    // =========================================================================
    
    /** Overlay image processor */
    private var overlayImageProcessor: OverlayImageProcessor? = null
    
    /** Overlay image controller (manages image layers) */
    private var overlayController: OverlayImageController? = null

    /** Screen-record overlay image renderer */
    private var screenRecordOverlayController: ScreenRecordOverlayImageController? = null

    /** Layout controller for screen-record output */
    private var layoutController: ScreenRecordLayoutCtrl? = null

    /** Composer for the screen-record canvas */
    private var screenRecordComposer: ScreenRecordFixedCanvasComposer? = null
    
    /** Texture exporter */
    var videoTextureExporter: VideoTextureExporter? = null

    /** Overlay video manager */
    private var videoOverlayManager: VideoOverlayManager? = null

    /** Camera-path video overlay processor */
    private var cameraVideoProcessor: VideoOverlayProcessor? = null

    /** Screen-record-path video overlay processor */
    private var screenRecordVideoProcessor: VideoOverlayProcessor? = null

    /** Video material overlay API */
    private var videoMaterialApi: VideoMaterialOverlayApi? = null

    /** Combined image and video layer API */
    private var overlayLayerApi: OverlayLayerApi? = null

    // =========================================================================
    // Common (shared by both paths)
    // =========================================================================
    
    /**
     * Composite processor - combines images and video together
     * 
     * This is the main GPU processor registered with [bridge].
     * It renders the video overlay renderer and the image overlay renderer in order.
     */
    private var compositeProcessor: FrameCompositor? = null
    
    /** Overlay fragment for UI controls */
    private var overlayFragment: OverlayControlFragment? = null

    /** The live type last applied to the overlay components. */
    @Volatile private var startLiveType = 0

    /** Set once stop() has closed the destroy gate. It is never cleared. */
    @Volatile private var stopping = false

    /** Set once during the final release. It is never cleared. */
    private var released = false

    // =========================================================================
    // Ordered shutdown
    // =========================================================================

    private var cameraReady = false
    /**
     * cameraReady, screenRecordReady and overlayReady are the three conditions maybeFinishDestroy
     * waits on. beginStop resets them, and the bridge, composer and lifecycle-gate stop callbacks
     * each set one back to true.
     */
    private var screenRecordReady = false
    private var overlayReady = false
    
    /**
     * Issues the leases behind screen-record sessions. Once it is closed, openScreenRecordSession
     * treats a null lease as the facade stopping, and the close callback marks the overlay side
     * ready.
     */
    private val lifecycleGate = ProducerStopCoordinator()

    /**
     * Passed to the composer when it is first built. It holds PORTRAIT (1080x1920) until
     * setScreenRecordCanvasSize accepts another size.
     */
    @Volatile var canvasSize: CanvasSize = CanvasSize.PORTRAIT
        private set
    
    // =========================================================================
    // Camera Path API Getters
    // =========================================================================
    
    /**
     * Create the composite processor if needed.
     * 
     * This is automatically registered with TextureFrameBridge when first created.
     */
    @Synchronized
    fun ensureCompositeProcessor() {
        // Every ensure method starts with this check, so no component can be created once stopping
        // is set.
        checkNotDestroyed()
        
        // Composite processor is the main GPU processor
        if (compositeProcessor == null) {
            // Building the layer API first also creates the image controller, both image
            // renderers, the video material API and the shared VideoOverlayManager, so the camera
            // video processor below reuses that manager. The nested synchronized calls work
            // because JVM monitors are reentrant.
            val overlayApiInstance = ensureOverlayLayerApi()
            val cameraVideoProcessor = ensureCameraVideoProcessor()

            // Create video overlay processor wrapper
            val videoOverlayRenderer = OverlayLayerRenderer(cameraVideoProcessor)
            
            // Create image overlay processor wrapper
            val imageOverlayRenderer: ILayerRenderer = OverlayProcessorWrapper(ensureOverlayImageProcessor())
            
            // Create composite processor
            compositeProcessor = FrameCompositor(
                overlayApi = overlayApiInstance,
                processors = listOf(
                    videoOverlayRenderer,
                    imageOverlayRenderer
                )
            )
            
            // Register composite processor with TextureFrameBridge
            bridge.registerProcessor(compositeProcessor!!)
            
            KLog.i(TAG, "Created and registered CompositeOverlayProcessor")
        }
        compositeProcessor!!
    }
    
    /**
     * Registers the recording exporter with the bridge so it receives frames. This is the
     * counterpart of the unregisterExporter call in releaseAll.
     */
    fun registerExporter(exporter: VideoTextureExporter) = bridge.registerExporter(exporter)

    /**
     * Get the overlay image processor.
     */
    @Synchronized
    fun ensureOverlayImageProcessor(): OverlayImageProcessor {
        checkNotDestroyed()
        if (overlayImageProcessor == null) {
            // The lambda reads startLiveType on every call, so the processor sees later type
            // changes without being notified.
            overlayImageProcessor = OverlayImageProcessor { startLiveType }
            KLog.i(TAG, "Created OverlayImageProcessor")
        }
        return overlayImageProcessor!!
    }
    
    /**
     * Get the overlay image controller.
     * 
     * This manages image overlay layers.
     */
    @Synchronized
    fun ensureOverlayImageController(): OverlayImageController {
        checkNotDestroyed()
        if (overlayController == null) {
            // The controller receives both the camera image processor and the screen-record
            // overlay controller. The forced sync on the next line stores the service value and,
            // because overlayController is already assigned by then, pushes it to this controller
            // as well.
            overlayController = OverlayImageController(
                ensureOverlayImageProcessor(),
                ensureScreenRecordOverlayController()
            )
            // Initialize with current StartLiveType from source
            overlayController!!.setStartLiveType(syncStartLiveTypeFromService(true))
            KLog.i(TAG, "Created OverlayImageController")
        }
        return overlayController!!
    }

    @Synchronized
    fun ensureOverlayLayerApi(): OverlayLayerApi {
        checkNotDestroyed()
        if (overlayLayerApi == null) {
            // The image controller must exist before the layer API. The list order, image layer
            // then video material layer, is the order handed to OverlayLayerApi.
            val imageApi = ensureOverlayImageController()
            val videoApi = ensureVideoMaterialApi()
            overlayLayerApi = OverlayLayerApi(
                layers = listOf(
                    ImageOverlayLayer(imageApi),
                    VideoMaterialLayer(videoApi)
                )
            )
            KLog.i(TAG, "Created OverlayLayerApi")
        }
        return overlayLayerApi!!
    }

    @Synchronized
    fun ensureScreenRecordComposer(): ScreenRecordFixedCanvasComposer {
        checkNotDestroyed()
        if (screenRecordComposer == null) {
            // The whole overlay graph is built first. The composer receives the layer API only as
            // a hash-code lambda and the live type as a lambda over the volatile field, so it sees
            // type changes made later. canvasSize is passed once at construction, and later sizes
            // arrive through setScreenRecordCanvasSize.
            val overlayLayerApi = ensureOverlayLayerApi()
            screenRecordComposer = ScreenRecordFixedCanvasComposer(
                ensureLayoutController(),
                ensureScreenRecordOverlayController(),
                ensureScreenRecordVideoProcessor(),
                overlayLayerApi,
                { startLiveType },
                canvasSize
            )
            KLog.i(TAG, "Created ScreenRecordFixedCanvasComposer")
        }
        return screenRecordComposer!!
    }

    @Synchronized
    fun ensureLayoutController(): ScreenRecordLayoutCtrl {
        checkNotDestroyed()
        if (layoutController == null) {
            layoutController =
                ScreenRecordLayoutCtrl().apply {
                    // A new layout controller starts with PORTRAIT dimensions and a default
                    // layout, whatever canvasSize holds; setScreenRecordCanvasSize updates it
                    // later.
                    val defaultSize = CanvasSize.PORTRAIT
                    canvasWidth = defaultSize.width
                    canvasHeight = defaultSize.height
                    layout = ScreenRecordLayout(0f, 0f, 0f, 0f, 0f, true, 0, 0)
                }
            KLog.i(TAG, "Created ScreenRecordLayoutController")
        }
        return layoutController!!
    }

    @Synchronized
    fun ensureScreenRecordOverlayController(): ScreenRecordOverlayImageController {
        checkNotDestroyed()
        if (screenRecordOverlayController == null) {
            screenRecordOverlayController = ScreenRecordOverlayImageController()
            KLog.i(TAG, "Created ScreenRecordOverlayImageController")
        }
        return screenRecordOverlayController!!
    }

    @Synchronized
    fun ensureScreenRecordVideoProcessor(): VideoOverlayProcessor {
        checkNotDestroyed()
        if (screenRecordVideoProcessor == null) {
            // This processor shares the single VideoOverlayManager with the camera processor, and
            // its owner value tells the two apart.
            screenRecordVideoProcessor = VideoOverlayProcessor(
                videoOverlayManager = ensureVideoOverlayManager(),
                owner = VideoStreamSurfaceOwner.ScreenRecord
            )
            KLog.i(TAG, "Created ScreenRecordVideoOverlayProcessor")
        }
        return screenRecordVideoProcessor!!
    }
    
    /**
     * Get the video material overlay API.
     * 
     * This manages the VideoMaterial layer (main video).
     */
    @Synchronized
    fun ensureVideoMaterialApi(): VideoMaterialOverlayApi {
        checkNotDestroyed()
        if (videoMaterialApi == null) {
            val videoMaterialManager = ensureVideoOverlayManager()
            // The lambda returns the manager captured in the local variable, not the field, so it
            // keeps returning this instance even after releaseAll nulls the field.
            videoMaterialApi = VideoMaterialOverlayApi { videoMaterialManager }
            KLog.i(TAG, "Created VideoMaterialOverlayApi")
        }
        return videoMaterialApi!!
    }

    /**
     * Get the VideoOverlayManager.
     * 
     * Use this to add/remove/seek overlay videos.
     */
    @Synchronized
    fun ensureVideoOverlayManager(): VideoOverlayManager {
        checkNotDestroyed()
        if (videoOverlayManager == null) {
            // Right after creation, the forced sync stores the service value and, because the
            // field is set by then, pushes it into this manager. The explicit onStartLiveTypeChanged
            // call repeats the same value.
            videoOverlayManager = VideoOverlayManager(
                application = AppContextHolder.application
            )
            // Set initial StartLiveType
            videoOverlayManager!!.onStartLiveTypeChanged(syncStartLiveTypeFromService(true))
            KLog.i(TAG, "Created VideoOverlayManager")
        }
        return videoOverlayManager!!
    }

    /**
     * Get the camera-path VideoOverlayProcessor, fed by the VideoOverlayManager.
     */
    @Synchronized
    fun ensureCameraVideoProcessor(): VideoOverlayProcessor {
        checkNotDestroyed()
        if (cameraVideoProcessor == null) {
            cameraVideoProcessor = VideoOverlayProcessor(
                videoOverlayManager = ensureVideoOverlayManager(),
                owner = VideoStreamSurfaceOwner.Camera
            )
            KLog.i(TAG, "Created VideoOverlayProcessor")
        }
        return cameraVideoProcessor!!
    }
    
    // =========================================================================
    // Public API for Backward Compatibility
    // =========================================================================
    
    /**
     * Get the overlay controller for image management.
     */
    fun getOverlayController(): OverlayImageController {
        // These getters are not synchronized themselves, but every ensure call they make takes the
        // facade lock. The two getters below rely on the check inside ensureCompositeProcessor.
        checkNotDestroyed()
        ensureCompositeProcessor()  // Ensure all APIs are initialized
        return ensureOverlayImageController()
    }
    
    /**
     * Get the video overlay API for main video management.
     */
    fun getVideoMaterialApi(): VideoMaterialOverlayApi {
        ensureCompositeProcessor()  // Ensure all APIs are initialized
        return ensureVideoMaterialApi()
    }
    
    /**
     * Get the VideoOverlayManager for overlay video layer management.
     * 
     * Use this to add/remove/seek overlay videos.
     */
    fun getVideoOverlayManager(): VideoOverlayManager {
        ensureCompositeProcessor()  // Ensure all APIs are initialized
        return ensureVideoOverlayManager()
    }

    /**
     * Open a screen-record session on the composer.
     *
     * @throws IllegalStateException if the facade is stopping
     */
    @Synchronized
    fun openScreenRecordSession(onStop: (ProducerStopCoordinator.Registration) -> Unit): ScreenRecordSession {
        // Because this method is synchronized, the destroyed check and the lease acquisition
        // cannot interleave with beginStop, which takes the same lock. onStop is handed to the
        // gate along with the lease.
        checkNotDestroyed()
        val composer = ensureScreenRecordComposer()
        val lease = lifecycleGate.acquire(onStop)
            ?: throw IllegalStateException("TextureFrameFacade is stopping")
        return ScreenRecordSession(composer, lease)
    }

    fun checkNotDestroyed() {
        // stopping is never reset, so once stop has begun, every ensure method and getter throws
        // IllegalStateException for the rest of this facade's life.
        check(!stopping) { "TextureFrameFacade is destroyed" }
    }

    /** Change the screen-record canvas size; the ratio must stay 16:9 or 9:16. */
    fun setScreenRecordCanvasSize(width: Int, height: Int) {
        // Constructing CanvasSize validates the arguments before any state changes. For example,
        // 720x1280 passes (720*16 = 1280*9 = 11520), while 720x1000 throws
        // IllegalArgumentException.
        val size = CanvasSize(width, height)
        if (canvasSize == size) return
        canvasSize = size
        // The composer is created here if needed. A newly built composer already receives the new
        // canvasSize through its constructor.
        val composer = ensureScreenRecordComposer()
        CanvasSize(width, height)
        // The composer's canvasWidth/canvasHeight are the requested size; its next compose
        // rebuilds the buffers at that size.
        composer.canvasWidth = width
        composer.canvasHeight = height
        composer.layoutCtrl.bindCanvasSize(width, height)
        composer.overlayImageController.bindCanvasSize(width, height)
        KLog.i("ScreenRecordComposer", "setCanvasSize request=${width}x$height")
        KLog.i(TAG, "setScreenRecordCanvasSize: $size")
    }
    
    // =========================================================================
    // StartLiveType Management
    // =========================================================================
    
    /**
     * Update StartLiveType and propagate to all components.
     * 
     * Propagates to OverlayImageController and VideoOverlayManager.
     * 
     * @param newStartLiveType New StartLiveType value
     */
    fun onStartLiveTypeChanged(newStartLiveType: Int) {
        // After stop, changes are dropped. Otherwise the field is written first, so lambdas
        // reading it see the new value, and then the value is pushed only to components that
        // already exist; nothing is created here.
        if (stopping) return
        startLiveType = newStartLiveType
        overlayController?.setStartLiveType(newStartLiveType)
        videoOverlayManager?.onStartLiveTypeChanged(newStartLiveType)
        KLog.i(TAG, "onStartLiveTypeChanged: $newStartLiveType")
    }
    
    /** Reapply the current start-live target to the current frame and materials. */
    fun refreshOverlayToCurrentTarget(reason: String) {
        if (stopping) {
            KLog.i(TAG, "refreshOverlayToCurrentTarget ignored after stop reason=$reason")
            return
        }
        // The forced sync pushes the service's current type even when it is unchanged. The
        // controller then reapplies it while holding its own lock, which applyStartLiveTypeLocked
        // is called under.
        syncStartLiveTypeFromService(true)
        overlayController?.let { controller ->
            synchronized(controller.lock) {
                controller.applyStartLiveTypeLocked()
            }
        }
        KLog.i(TAG, "refreshOverlayToCurrentTarget reason=$reason")
    }
    
    /** Read the StartLiveType from IStartWayService and propagate it when it changed or when forced. */
    fun syncStartLiveTypeFromService(force: Boolean): Int {
        // A missing service binder or a null current type both fall back to 0.
        val originAudit =
            AxisCenter.getBinder(IStartWayService::class.java)
                ?.getCurrentStartLiveType()
                ?.value
                ?: 0
        // For example, with startLiveType 2 and the service reporting 2, a non-forced call does
        // nothing, while a forced call writes and pushes the same 2 again.
        if (force || startLiveType != originAudit) {
            KLog.i(
                TAG,
                "syncStartLiveTypeFromService: ${startLiveType} -> ${originAudit}, force=$force"
            )
            startLiveType = originAudit
            overlayController?.setStartLiveType(originAudit)
            videoOverlayManager?.onStartLiveTypeChanged(originAudit)
        }
        return startLiveType
    }
    /**
     * Show overlay control UI in a fragment container.
     */
    @SuppressLint("CommitTransaction")
    fun showOverlayControls(fragmentManager: FragmentManager) {
        checkNotDestroyed()
        KLog.i(TAG, "showOverlayControls")
        
        // The fragment is created once and reused. Each call rebinds it to the image controller,
        // creating the controller if needed, and then replaces the contents of
        // R.id.overlay_container with it.
        if (overlayFragment == null) {
            overlayFragment = OverlayControlFragment().apply {
                bindOverlayController(ensureOverlayImageController())
            }
        } else {
            overlayFragment?.bindOverlayController(ensureOverlayImageController())
        }
        
        fragmentManager.beginTransaction()
            .replace(R.id.overlay_container, overlayFragment!!)
            .commit()
        
        overlayFragment?.setControlsVisible(true)
    }

    // =========================================================================
    // Ordered shutdown
    // =========================================================================

    /** Close the facade to new work; returns null if it is already stopping. */
    private fun beginStop(): DestroyStopSnapshot? {
        // The facade lock is the same one the ensure methods and openScreenRecordSession take, so
        // once stopping is set under it, no component can be created.
        synchronized(this) {
            if (stopping) return null
            stopping = true
            // The overlay controller is stopped and the composite processor disabled before the
            // bridge is asked to stop in continueDestroy.
            overlayController?.stop()
            compositeProcessor?.let { processor ->
                processor.enabled = false
                KLog.i("CompositeOverlayProcessor", "setEnabled enabled=false")
            }
            cameraReady = false
            // With no composer there is nothing to wait for, so the screen-record side counts as
            // ready at once. The camera and overlay sides always wait for their callbacks.
            screenRecordReady = screenRecordComposer == null
            overlayReady = false
            // The snapshot carries the composer and layer API so continueDestroy can use them
            // outside the facade lock, even if releaseAll nulls the fields meanwhile.
            return DestroyStopSnapshot(
                screenRecordComposer = screenRecordComposer,
                overlayLayerApi = overlayLayerApi
            )
        }
    }

    /** Stop each side; the final release runs once all of them have reported back. */
    private fun continueDestroy(snapshot: DestroyStopSnapshot) {
        // This runs without the facade lock, so callbacks from the composer, gate and bridge can
        // re-enter maybeFinishDestroy freely.
        KLog.i(TAG, "TextureFrameFacade stopping")
        // Disabling under the layer API's own lock waits for any current holder of that lock to
        // finish first.
        snapshot.overlayLayerApi?.let { api ->
            synchronized(api.lock) {
                api.enabled = false
            }
        }

        val screenRecordComposer = snapshot.screenRecordComposer
        if (screenRecordComposer != null) {
            val onComposerDestroyed: () -> Unit = {
                screenRecordReady = true
                maybeFinishDestroy()
            }
            // While the composer still holds GL objects, the callback is queued and runs when the
            // GL thread's release() finishes; otherwise the composer is already done.
            val shouldContinue = runCatching {
                screenRecordComposer.requestRelease(onComposerDestroyed)
            }.getOrDefault(true)
            if (shouldContinue) {
                // An exception from the callback is discarded, so the gate and the bridge below
                // are still closed.
                runCatching {
                    onComposerDestroyed()
                }
            }
        }

        // Each of the three callbacks sets its flag and calls maybeFinishDestroy. Whichever
        // arrives last triggers releaseAll, and the order of arrival does not matter.
        lifecycleGate.close {
            overlayReady = true
            maybeFinishDestroy()
        }

        bridge.stop {
            cameraReady = true
            maybeFinishDestroy()
        }
    }

    @Synchronized
    fun maybeFinishDestroy() {
        // For example, if the bridge and gate have finished but the composer is mid-frame, nothing
        // happens until the composer's queued callback sets screenRecordReady.
        if (cameraReady && screenRecordReady && overlayReady) {
            releaseAll()
        }
    }

    /** Release every owned component once; failures are collected and logged. */
    @Synchronized
    fun releaseAll() {
        // The released flag makes this run at most once; any later call returns immediately.
        if (released) return
        released = true
        val failures = ArrayList<String>()
        // Steps run in a fixed order, starting with detaching the composite processor from the
        // bridge. Each step is wrapped by runReleaseStep, so one failure does not skip the rest.
        compositeProcessor?.let { processor ->
            runReleaseStep(failures, "composite processor detach") { bridge.unregisterProcessor(processor) }
        }
        overlayController?.let { controller ->
            runReleaseStep(failures, "overlay controller") { controller.release() }
        }
        overlayImageProcessor?.let { processor ->
            runReleaseStep(failures, "camera image processor") { processor.release() }
        }
        screenRecordOverlayController?.let { controller ->
            runReleaseStep(failures, "screen-record image controller") { controller.release() }
        }
        videoMaterialApi?.let { api ->
            runReleaseStep(failures, "video material API") { api.release() }
        }
        videoOverlayManager?.let { manager ->
            runReleaseStep(failures, "video overlay manager") { manager.release() }
        }
        // The exporter is unregistered from the bridge before it is released.
        videoTextureExporter?.let { exporter ->
            runReleaseStep(failures, "video exporter unregister") { bridge.unregisterExporter(exporter) }
            runReleaseStep(failures, "video exporter") { exporter.onReleaseRequested() }
        }
        overlayFragment?.let { fragment ->
            runReleaseStep(failures, "overlay fragment") { fragment.release() }
        }
        // All references are dropped whatever failed, including layoutController,
        // screenRecordComposer, overlayLayerApi and both video processors, which have no release
        // step in this method.
        overlayFragment = null
        overlayImageProcessor = null
        overlayController = null
        screenRecordOverlayController = null
        layoutController = null
        screenRecordComposer = null
        compositeProcessor = null
        videoMaterialApi = null
        overlayLayerApi = null
        videoOverlayManager = null
        cameraVideoProcessor = null
        screenRecordVideoProcessor = null
        videoTextureExporter = null
        if (failures.isEmpty()) {
            KLog.i(TAG, "TextureFrameFacade destroyed")
        } else {
            // failures lists the names of the failed steps in the order they ran.
            KLog.e(TAG, "TextureFrameFacade destroyed with release failures=$failures")
        }
    }

    companion object {
        private const val TAG = "TextureFrameFacade"
        
        @JvmField
        @Volatile
        var INSTANCE: TextureFrameFacade? = null
        
        /**
         * Get the singleton instance.
         * @throws IllegalStateException if not initialized
         */
        /** The current facade, or null before it is made and after stop. */
        @get:JvmName("currentInstance")
        val instance: TextureFrameFacade? get() = INSTANCE

        fun instanceOrNull(): TextureFrameFacade? = INSTANCE

        /** Makes the facade over [bridge]; a facade that is already current is kept. */
        fun initialize(bridge: TextureFrameBridge): TextureFrameFacade = synchronized(this) {
            INSTANCE ?: TextureFrameFacade(bridge).also { INSTANCE = it }
        }

        fun getInstance(): TextureFrameFacade {
            // Throws IllegalStateException whenever INSTANCE is null, including after stop.
            return INSTANCE ?: error("TextureFrameFacade not initialized. Call initialize(bridge) first.")
        }
        
        /**
         * Stop everything owned by the current facade: it is closed to new work,
         * [INSTANCE] is cleared, and the final release runs once the screen-record,
         * gate and bridge sides have finished.
         */
        fun stop() {
            // The companion lock covers reading INSTANCE, beginStop and clearing the field, so two
            // concurrent stop calls cannot both start stopping the same facade. The slower
            // continueDestroy runs after the lock is released.
            val (facadeInstance, snapshot) = synchronized(this) {
                // With no current instance, stop returns without doing anything.
                val instance = INSTANCE ?: return
                // beginStop returns null only if the facade is already stopping, and error turns
                // that case into an IllegalStateException.
                val stopping = instance.beginStop() ?: error("Required value was null.")
                INSTANCE = null
                instance to stopping
            }
            facadeInstance.continueDestroy(snapshot)
        }

        private fun runReleaseStep(
            failures: ArrayList<String>,
            name: String,
            step: () -> Unit
        ) {
            // A failed step adds its name to failures and is logged with its exception, which is
            // not rethrown.
            runCatching(step).onFailure { error ->
                failures.add(name)
                KLog.e(TAG, "final release failed for $name: ${error.message ?: "null"}", error)
            }
        }

    }
    
    /**
     * Add WebView to the overlay system.
     * This method assumes OverlayFragment has been initialized and user can control WebView.
     */
    fun addWebViewOverlay() {
        val fragment = overlayFragment
        if (fragment == null) {
            KLog.e(TAG, "OverlayFragment not initialized, call showOverlayControls first")
            return
        }
        val fragmentTag = fragment.logTag
        
        KLog.i(fragmentTag, "addWebView: url=https://webview.example/time.html, size=200x50dp")
        
        // Create WebView if not exists
        if (fragment.webView == null) {
            // The WebView is created once per fragment and kept in fragment.webView. Later calls
            // reuse it and only load the page again.
            val webView = WebView(fragment.requireContext()).apply {
                settings.apply {
                    javaScriptEnabled = true
                    useWideViewPort = true              // Enable wide viewport for proper scaling
                    loadWithOverviewMode = true         // Zoom to fit content
                    setSupportZoom(true)                // Support zooming
                    builtInZoomControls = false         // Hide zoom controls
                    displayZoomControls = false         // Hide zoom controls
                    textZoom = 100                      // Normal text size
                    domStorageEnabled = true            // Enable DOM storage for modern pages
                    allowFileAccess = true              // Allow file access
                    allowContentAccess = true           // Allow content access
                }
                webViewClient = ViewModelCallbackClient(fragment)
                // Transparent background
                setBackgroundColor(0x00000000)
            }
            fragment.webView = webView
            
            // Add WebView to the container with fixed size (200x50dp)
            val widthDp = 200f
            val heightDp = 50f
            // applyDimension converts dp to pixels using the display density, and toInt truncates.
            // At density 3.0, 200x50dp becomes 600x150 px.
            val widthPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, widthDp, fragment.resources.displayMetrics
            ).toInt()
            val heightPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, heightDp, fragment.resources.displayMetrics
            ).toInt()
            
            // A left margin of minus twice the width (for example -1200 for a 600 px view) places
            // the view's right edge one full width left of the container's left edge.
            val layoutParams = FrameLayout.LayoutParams(widthPx, heightPx).apply {
                // Position WebView off screen to the left
                leftMargin = -widthPx * 2
            }
            
            fragment.container.addView(fragment.webView, layoutParams)
        }
        
        // Load default URL
        fragment.webView?.loadUrl("https://webview.example/time.html")
        
        // Add WebView as image layer if not exists
        if (fragment.webViewImageId == null && fragment.boundProcessor != null) {
            // The id comes from the current time in milliseconds, so calls made in different
            // milliseconds get different ids.
            val overlayId = "webview_${System.currentTimeMillis()}"
            
            // The layer is added only once the container has a size. At zero size it is skipped,
            // and because webViewImageId stays null, a later call tries again.
            val containerWidth = fragment.container.width
            val containerHeight = fragment.container.height
            
            if (containerWidth > 0 && containerHeight > 0) {
                // Fixed size 200x50dp converted to pixels
                val widthDp = 200f
                val heightDp = 50f
                val widthPx = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, widthDp, fragment.resources.displayMetrics
                ).toInt()
                val heightPx = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, heightDp, fragment.resources.displayMetrics
                ).toInt()
                
                // Center position
                val centerX = (containerWidth - widthPx) / 2f
                val centerY = (containerHeight - heightPx) / 2f
                
                // centerX and centerY are top-left offsets that center the box. With a 1080x1920
                // container and a 600x150 px box, they are 240 and 885.
                fragment.boundProcessor?.addImage(
                    overlayId,
                    null,
                    centerX,
                    centerY,
                    widthPx,
                    heightPx,
                    containerWidth,
                    containerHeight
                )
                
                // Storing the id in webViewImageId marks the layer as added, so the branch above
                // will not add a second one.
                fragment.webViewImageId = overlayId
                KLog.i(fragmentTag, "Added WebView overlay image: $overlayId")
            } else {
                KLog.w(fragmentTag, "Container size invalid, cannot add WebView image yet")
            }
        }
        
        // Post the fragment's redraw runnable once
        if (!fragment.ready) {
            fragment.ready = true
            fragment.handler.post(fragment.redrawRunnable)
        }
        
        // Set WebView reference to existing OverlayControlView
        fragment.webViewImageId?.let { overlayId ->
            val overlay = fragment.controlViews[overlayId]
            // If no control view is registered under the id, the lookup yields null and nothing is
            // set, but the debug line is still logged.
            overlay?.setWebView(fragment.webView)
            KLog.d(fragmentTag, "Set WebView reference for existing control view: $overlayId")
        }
    }

    /**
     * A field is null when that component was never built, and continueDestroy then skips its
     * part. For a null composer, beginStop has already marked the screen-record side ready.
     */
    data class DestroyStopSnapshot(
        val screenRecordComposer: ScreenRecordFixedCanvasComposer?,
        val overlayLayerApi: OverlayLayerApi?
    )

}
