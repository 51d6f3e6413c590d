/*
 * Runs camera effects on one native filter context. The context is created lazily on the GL thread
 * once a model directory is set, and it is torn down on destroy or release. Camera frames from the
 * capture callbacks go through processFrame, which converts the YUV data, sets rotation and
 * mirroring, runs detection and keying, and passes results to processors and attached effects. GL
 * draws go through onDraw, which copies the input texture into an offscreen framebuffer and
 * renders the attached effects with two textures that swap roles. onInit must run before any draw
 * or frame is handled, and the destroying flag keeps frame processing away from a context that is
 * being released.
 */
package tv.athena.live.videoeffect.engine

import android.graphics.Bitmap
import android.hardware.Sensor
import android.hardware.SensorManager
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.Matrix
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.util.Size
import com.orangefilterpub.OrangeFilter
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.IntBuffer
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import tv.athena.live.videoeffect.api.CLOCKWISE_ANGLE
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.FaceDetectionThreadMode
import tv.athena.live.videoeffect.api.IOrientedVideoCaptureProducer
import tv.athena.live.videoeffect.api.IPerformanceEventHandler
import tv.athena.live.videoeffect.api.IVideoRenderProducer
import tv.athena.live.videoeffect.api.callback.IDrawEffectListener
import tv.athena.live.videoeffect.api.callback.OnTextureScreenShotCallback
import tv.athena.live.videoeffect.api.greenmatting.IKeyingRequest
import unnamed.AttachedEffect
import unnamed.CommonHelpers
import unnamed.EffectCallInvoker
import unnamed.EffectFile
import unnamed.EffectInitParam
import unnamed.EffectMessageReceiver
import unnamed.EffectOrderComparator
import unnamed.EffectUtil
import unnamed.FileTreePrinter
import unnamed.FilterProcessor
import unnamed.FpsConfig
import unnamed.GlHandler
import unnamed.GlProgram
import unnamed.GlTexture
import unnamed.KeyingRequest
import unnamed.LogThrottle
import unnamed.Logs
import unnamed.OfContextLifecycleListener
import unnamed.OfContextObserver
import unnamed.OrientationInfo
import unnamed.PerformanceConfig
import unnamed.PerformanceHandler
import unnamed.SwitchDispatcher2
import unnamed.TrackerHolder
import unnamed.VideoEffectProducer

/**
 * deviceInfo supplies the adapter used for camera facing and device rotation, and the value pushed
 * as global config 200 before each context is created; getCameraParams returns it unchanged.
 */
class OfpVideoEffectEngine(
    private val deviceInfo: EffectInitParam
) : VideoEffectProducer(), IVideoRenderProducer, IOrientedVideoCaptureProducer {

    /**
     * Set only by release and reported by isReleased; nothing in this class clears it again.
     */
    private var released = false
    /**
     * Front-camera state last sent to the native context; null forces the next frame to send it
     * again, which release and onDestroy rely on after resetting it.
     */
    private var lastFrontCamera: Boolean? = null

    /**
     * True from the end of onInit until onDestroy; onDrawReal and processFrame return at once
     * while it is false.
     */
    private var initialized = false
    /**
     * Model directory without a trailing slash; createContextIfNeeded builds no context while it
     * is null, empty or missing (on disk, or as a folder of the app's assets such as "vn2").
     */
    private var venusModelDir: String? = null

    /**
     * Null until createContextIfNeeded succeeds, and null again after destroyContextIfNeeded or
     * release; every native call in this class checks it first.
     */
    private var ofpContext: OrangeFilter.OFP_Context? = null
    /**
     * Thread that created ofpContext; while a context exists, a call from any other thread makes
     * createContextIfNeeded build a new one.
     */
    private var glThreadId: Long? = null
    /**
     * Bitwise OR of every identify processor's frameCount; bit 0x20 decides whether processFrame
     * attaches segmentMaskData to frameData.
     */
    private var identifyType = 0

    private var hasPerformanceHandler = false
    /**
     * Set by setPaused; while true, renderEffectFrame skips the native render and the input
     * texture keeps the plain camera copy.
     */
    private var onlyCopyTexture = false
    /**
     * Orientation of the previous captured frame; when it changes, that frame's logs bypass the
     * throttle.
     */
    private var lastOrientation: OrientationInfo? = null

    /**
     * The camera frame is drawn into this texture. After a native render its id is swapped with
     * the output's, so it then names the rendered result.
     */
    private var inputTextureInfo: GlTexture? = null
    private var outputTextureInfo: GlTexture? = null
    /**
     * GL target of the incoming camera texture, set in onInit; GL_TEXTURE_EXTERNAL_OES selects the
     * external-sampler shader.
     */
    private var inputTextureTarget: Int = 0
    /**
     * Current frame size; it sets the viewport, and onOutputSizeChanged compares old and new
     * values to detect a portrait/landscape flip.
     */
    private var width: Int = 0
    private var height: Int = 0
    /**
     * Framebuffer that receives the camera copy; it is generated in onInit and deleted in
     * onDestroy.
     */
    private var framebufferId: IntBuffer? = null
    private var secondaryFramebufferId: IntBuffer? = null
    /**
     * Program that copies the camera texture into the framebuffer; its fragment shader depends on
     * inputTextureTarget.
     */
    private var mainShaderProgram: GlProgram? = null
    private var copyShaderProgram: GlProgram? = null
    /** Previous frame's face count, used to detect face count changes. */
    private var faceCount: Int = 0
    /**
     * Full-screen quad in clip space with two floats per vertex, ordered so that GL_TRIANGLE_STRIP
     * covers it with two triangles.
     */
    private val quadVertices = floatArrayOf(
        -1.0f, -1.0f,  // 左下
        1.0f, -1.0f,   // 右下
        -1.0f, 1.0f,   // 左上
        1.0f, 1.0f     // 右上
    )

    /**
     * Direct buffer of 8 floats × 4 bytes = 32 bytes in native order, as client-side
     * glVertexAttribPointer arrays require; onInit fills it once.
     */
    private val vertexBuffer by lazy {
        ByteBuffer.allocateDirect(quadVertices.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
    }
    /**
     * Column-major 4×4 matrices built in onInit; processFrame passes one of them as the image
     * transform, chosen by camera facing.
     */
    private val frontCameraTransform by lazy { FloatArray(16) }
    private val backCameraTransform by lazy { FloatArray(16) }
    /**
     * Reused across frames. effectArray holds the attached native effects in render order, and
     * resultArray holds the per-effect results of the last render.
     */
    private val renderFrameData by lazy { OrangeFilter.OFP_RenderFrameData() }
    /**
     * Detection output written by processImage2 and handed to the identify processors and the
     * attached listeners.
     */
    private val frameData by lazy { OrangeFilter.OFP_FrameData() }
    private val segmentMaskData by lazy { OrangeFilter.OFPSegmentMaskData() }
    private val cameraImageInfo by lazy { OrangeFilter.OFP_ImageInfo() }
    private val cameraUserData by lazy { OrangeFilter.OFP_UserData() }
    /**
     * Effects attached by setDrawListener, kept sorted by flushRenderData; writers and most
     * iterations hold effectLock.
     */
    private val attachEffectList by lazy { CopyOnWriteArrayList<AttachedEffect>() }
    private val ofContextLifecycleListenerList by lazy {
        CopyOnWriteArrayList<OfContextLifecycleListener>()
    }

    /**
     * Guards attachEffectList and the rebuild of renderFrameData.effectArray together, so listener
     * callbacks see a list that matches the render order.
     */
    private val effectLock = Any()
    /**
     * Raised while the native context is being released; captureVideoFrame checks it both before
     * and after taking its monitor, so no frame reaches processImage2 on a context being freed.
     */
    private val destroying = AtomicBoolean(false)

    /**
     * Processors that receive frameData after each successful processImage2; their frameCount
     * values are ORed into identifyType.
     */
    private val identifyProcessors by lazy { CopyOnWriteArrayList<FilterProcessor>() }
    /**
     * Manual requests each carry a point and are answered once on the next processed frame; all
     * auto requests pending at one frame share a single result.
     */
    private val manualKeyingRequestList by lazy { CopyOnWriteArrayList<IKeyingRequest>() }
    private val autoKeyingRequestList by lazy { CopyOnWriteArrayList<IKeyingRequest>() }

    /**
     * Posts renderer tasks by key; bound to the looper of the thread that creates the context, and
     * stopped on release and onDestroy.
     */
    private val handlerHolder = GlHandler()
    private val eventHandler by lazy { Handler(Looper.getMainLooper()) }
    private val renderLogLimiter = LogThrottle(500)
    private val frameLogLimiter = LogThrottle(500)
    private val modelLogLimiter = LogThrottle(300)

    /**
     * Whether front-camera frames ask for a mirrored result; back-camera frames never do.
     */
    private var mirrorEnabled = true

    /**
     * Accelerometer tracker whose listener is registered in onInit and removed in onDestroy;
     * processFrame reads the shared OrientationTracker.currentAngle.
     */
    private val accDirection by lazy { OrientationTracker(deviceInfo) }
    private val performanceHandler = PerformanceHandler()
    val ofpRenderStats = TrackerHolder()
    /**
     * Read only when a context is created, so a change applies to the next context.
     */
    private var faceDetectionMode: FaceDetectionThreadMode = FaceDetectionThreadMode.ASYNC
    /**
     * Callbacks queued by takeScreenShot in arrival order.
     */
    private val screenShotQueue = ConcurrentLinkedQueue<OnTextureScreenShotCallback>()
    /**
     * Holds the reusable NV21 output buffer and the count of conversion failures.
     */
    private val cameraFrameYuvConverter by lazy { CameraFrameYuvConverter() }

    init {
        Logs.i(LOG_TAG, "~~~~new OfpVideoEffectEngine@${hashCode()}~~~")
    }

    // 步骤回调
    private val stepCallback = SwitchDispatcher2(27)

    /**
     * 设置多个浮点数参数的滤镜参数
     * @param effectInfo 滤镜包
     * @param filterIndex 滤镜Index
     * @param paramName
     * @param v 参数值
     * @return 是否设置成功
     */
    override fun setFloatArrayParam(
        effectInfo: EffectInfo,
        filterIndex: Int,
        paramName: String,
        v: FloatArray
    ): Boolean {
        // Returns true only when the native call returns 0; an effect id missing from the cache
        // logs and returns false. The same array is used as both current and default value. The
        // log appends "、 " after each value, so [1.0, 0.5] prints "1.0 、0.5 、".
        return EffectUtil.getEffect(effectInfo.effectId)?.let { ofEffect ->
            val param = OrangeFilter.OFP_ParamColor()
            param.`val` = v
            param.defVal = v
            param.name = paramName
            val floatStr = StringBuilder()
            for (float in v) {
                floatStr.append("$float 、")
            }
            Logs.w(LOG_TAG, "setFilterColorParam paramName = $paramName ; $floatStr")
            return OrangeFilter.setFilterParamColor(ofEffect, filterIndex, paramName, param) == 0
        } ?: run {
            Logs.w(LOG_TAG, "setFilterColorParam: ignore, tag=${effectInfo.effectId}")
            false
        }
    }

    /**
     * 设置整型参数的滤镜参数
     * @param effectInfo 滤镜包
     * @param filterIndex 滤镜Index
     * @param paramName
     * @param v 参数值
     * @return 是否设置成功
     */
    override fun setIntParam(
        effectInfo: EffectInfo,
        filterIndex: Int,
        paramName: String,
        v: Int
    ): Boolean {
        // Looks up the native effect by id and returns true only on a native result of 0; an
        // unknown id returns false without a native call.
        return EffectUtil.getEffect(effectInfo.effectId)?.let { ofEffect ->
            Logs.i(
                LOG_TAG,
                "setFilterIntParam: filterIndex=$filterIndex, paramName=$paramName, val=$v, tag=${effectInfo.effectId}"
            )
            return OrangeFilter.setFilterParami(ofEffect, filterIndex, paramName, v) == 0
        } ?: run {
            Logs.w(LOG_TAG, "setFilterIntParam: ignore, tag=${effectInfo.effectId}")
            false
        }
    }

    /**
     * 设置字符串参数的滤镜参数
     * @param filterIndex 滤镜Index
     * @param paramName
     * @param paramValue 参数值
     * @param effectInfo 滤镜包
     * @return 是否设置成功
     */
    override fun setStringParam(
        filterIndex: Int,
        paramName: String,
        paramValue: String,
        effectInfo: EffectInfo
    ): Boolean {
        // A missing effect falls through to return false, and so does a non-zero native result.
        EffectUtil.getEffect(effectInfo.effectId)?.let { ofEffect ->
            return OrangeFilter.setFilterParamString(
                ofEffect, filterIndex, paramName, paramValue
            ) == 0
        } ?: run {
            Logs.w(LOG_TAG, "setFilterParam: ignore, tag=${effectInfo.effectId}")
        }

        return false
    }

    /**
     * 设置浮点数参数的滤镜参数
     * @param info 滤镜包
     * @param filterIndex 滤镜Index
     * @param paramName
     * @param paramValue 参数值
     * @return 是否设置成功
     */
    override fun setFloatParam(
        info: EffectInfo,
        filterIndex: Int,
        paramName: String,
        paramValue: Float
    ): Boolean {
        // Same rules as setStringParam: true only for a cached effect whose native setter returns
        // 0.
        EffectUtil.getEffect(info.effectId)?.let { ofEffect ->
            return OrangeFilter.setFilterParamf(
                ofEffect, filterIndex, paramName, paramValue
            ) == 0
        } ?: run {
            Logs.w(LOG_TAG, "setFilterParam: ignore, tag=${info.effectId}")
        }

        return false
    }

    override fun setMirror(mirror: Boolean) {
        Logs.i(LOG_TAG, "setMirrorEnable: $mirror, before=$mirrorEnabled")
        // Read on each front-camera frame as imageInfo.mirrorResult, so the change applies from
        // the next frame.
        this.mirrorEnabled = mirror
    }

    /**
     * Copies the configuration into the shared FpsConfig. frameInterval and frameRateChanged
     * change only for a positive rate: 30 fps gives 1000 / 30 = 33.3, truncated to 33 ms. A rate
     * of 0 still overwrites expectedFrameRate but leaves the interval and the change flag as they
     * were.
     */
    override fun setListener(config: PerformanceConfig) {
        Logs.i("PerformanceHandler", "setPerformanceConfig: $config")
        FpsConfig.dumpInterval = config.dumpInterval
        Logs.i("", "dumpInterval=${FpsConfig.dumpInterval}")
        val expectedFrameRate = config.expectedFrameRate
        val lastFrameRate = FpsConfig.expectedFrameRate
        FpsConfig.expectedFrameRate = expectedFrameRate
        if (expectedFrameRate > 0) {
            FpsConfig.frameInterval = (1000.0 / expectedFrameRate).toInt()
            FpsConfig.frameRateChanged = expectedFrameRate != lastFrameRate
            Logs.i("", "expectedFrameRate=${FpsConfig.expectedFrameRate}, last=$lastFrameRate")
        }
        FpsConfig.frameGapWarn = config.frameGapWarn
        Logs.i("", "frameGapWarn=${FpsConfig.frameGapWarn}")
        FpsConfig.cvTriggerValue = config.cvTriggerValue
        Logs.i("", "cvTriggerValue=${FpsConfig.cvTriggerValue}")
        FpsConfig.frameRateDropPercentageWarn = config.frameRateDropPercentageWarn
        Logs.i("", "frameRateDropPercentageWarn=${FpsConfig.frameRateDropPercentageWarn}")
    }

    override fun setPerformanceHandler(handler: IPerformanceEventHandler?) {
        val perfHandler = performanceHandler
        Logs.i(
            "PerformanceHandler",
            "setPerformanceEventHandler: $handler, hasIgnoreStart=${perfHandler.hasIgnoreStart}"
        )
        perfHandler.eventCallback = handler
        // A handler only starts tracking here if an earlier start was skipped (hasIgnoreStart);
        // otherwise tracking starts with the next context.
        if (handler != null && perfHandler.hasIgnoreStart) {
            perfHandler.start()
        }
        hasPerformanceHandler = handler != null
        // The same check that createContextIfNeeded posts under this key.
        handlerHolder.post(CHECK_STATISTIC_CB_KEY, Runnable { checkNeedOfpStatisticCallback() })
    }

    /**
     * 设置效果包事件消息回调
     * @param effectInfo 滤镜包
     * @param receiver
     */
    override fun setEffectCallback(
        effectInfo: EffectInfo, receiver: EffectMessageReceiver?
    ) {
        // Runs only when both the context and the cached effect exist; otherwise the call is
        // logged as ignored. A null receiver still installs a callback, which then drops every
        // message.
        EffectCallInvoker.call(ofpContext, EffectUtil.getEffect(effectInfo.effectId)) { ofContext, ofEffect ->
            OrangeFilter.setReceiveMessageCallback(ofContext.nativePtr, ofEffect.nativePtr) { msgType, msgWidth, msgHeight, data ->
                receiver?.onReceiveMessage(
                    msgType, msgWidth, msgHeight, data, effectInfo, ofEffect
                )
            }
            Unit
        } ?: run {
            Logs.w(LOG_TAG, "setReceiveMessageCallback: ignore, mOfpContext=$ofpContext")
        }
    }

    /**
     * 设置模型路径
     * @param modelDir
     */
    override fun setResourcePath(modelDir: String) {
        // Removes a single trailing slash, so "/data/models/" becomes "/data/models"; the value is
        // read only when the next context is created.
        venusModelDir = modelDir.removeSuffix("/")
        Logs.i(LOG_TAG, "setVenusModelRes: $modelDir, final=$venusModelDir")
    }

    /**
     * 设置当前相机的内参
     * @param effectInfo 滤镜包
     * @param v 内参矩阵
     */
    override fun setFloatArray(
        effectInfo: EffectInfo,
        v: FloatArray
    ) {
        // Passes the matrix on as given; it is ignored with a warning unless both the context and
        // the effect exist.
        EffectCallInvoker.call(ofpContext, EffectUtil.getEffect(effectInfo.effectId)) { ofContext, ofEffect ->
            OrangeFilter.updateCameraMat(ofContext, ofEffect, v)
        } ?: run {
            Logs.w(LOG_TAG, "updateCameraMat: ignore, mOfpContext=$ofpContext")
        }
    }

    /**
     * 开启效果包跟踪
     * @param effectInfo 滤镜包
     */
    override fun applyEffect(effectInfo: EffectInfo) {
        // Turns tracking on for this effect in the current context; it is ignored with a warning
        // if either is missing.
        EffectCallInvoker.call(ofpContext, EffectUtil.getEffect(effectInfo.effectId)) { ofContext, ofEffect ->
            OrangeFilter.updateTrackOn(ofContext, ofEffect, true)
        } ?: run {
            Logs.w(LOG_TAG, "updateCameraMat: ignore, mOfpContext=$ofpContext")
        }
    }

    /**
     * Called from onInit and on every draw, so it returns at once when a context already exists
     * for this thread. Otherwise it needs an existing model directory. It then configures the
     * builder from faceDetectionMode, creates the context, attaches the step callback, binds
     * handlerHolder to this thread's looper and notifies lifecycle listeners. A missing model path
     * returns with no context, and its error log is throttled, so every draw retries.
     */
    private fun createContextIfNeeded() {
        if (ofpContext != null) {
            val curThreadId = Thread.currentThread().id
            if (glThreadId != null && curThreadId == glThreadId) {
                return
            } else {
                // A context made on another thread is not reused: listeners hear of its end, it is
                // released, and a new context is created for the current thread.
                Logs.w(
                    LOG_TAG,
                    "createOfContextIfNeed: diff glThread id, newId=${Thread.currentThread().id}, oldId=$glThreadId, ctx=${ofpContext?.nativePtr}"
                )
                dispatchContextDestroyed()
                destroyContextIfNeeded()
            }
        }

        // Runs before the model checks, so it also runs on attempts that end without a context.
        performanceHandler.start()

        val modelDir = venusModelDir
        if (modelDir.isNullOrEmpty()) {
            if (modelLogLimiter.shouldLog()) {
                Logs.e(LOG_TAG, "checkVenusModelValid: false, path is null")
            }
            return
        } else if (!CommonHelpers.isFileExists(modelDir)) {
            if (modelLogLimiter.shouldLog()) {
                Logs.e(LOG_TAG, "checkVenusModelValid: false, path dir is not exit")
            }
            return
        }

        Logs.i(LOG_TAG, "printDir:")
        Logs.i(LOG_TAG, "├──$modelDir")
        FileTreePrinter.printTree(0, modelDir)

        Logs.i(LOG_TAG, "createOfContextIfNeed: create start")

        // Native effects in the render list belong to the previous context, so the list is emptied
        // before a new context is built.
        renderFrameData.effectArray.clear()
        val vn2ABValue = deviceInfo.vn2ABValue
        OrangeFilter.setGlobalConfigInt(200, vn2ABValue)

        val startTime = System.currentTimeMillis()
        val builder = OrangeFilter.OFPBuilderParam()
        val mode = faceDetectionMode
        // Only SYNC mode sets frameSync; the default ASYNC leaves it false.
        builder.mFrameSync = mode == FaceDetectionThreadMode.SYNC
        builder.mOFPDetectMode = 2
        builder.mVenusModelPath = modelDir
        ofpContext = OrangeFilter.createContext2(modelDir, builder)
        // Statistics are reset for every attempt and started only when creation succeeded.
        ofpRenderStats.reset()
        if (ofpContext != null) {
            ofpRenderStats.start(mode)
        }

        ofpContext?.let {
            OrangeFilter.setConfigBool(it, 15, true)
        }

        glThreadId = Thread.currentThread().id
        Logs.i(
            LOG_TAG,
            "createOfContextIfNeed: create finish, context=${ofpContext?.nativePtr}, cost=${System.currentTimeMillis() - startTime}ms, frameSync=${builder.mFrameSync}, vn2ABValue=$vn2ABValue"
        )

        ofpContext?.let {
            it.setStepCallback(stepCallback)
        }

        handlerHolder.post(CHECK_STATISTIC_CB_KEY, Runnable { checkNeedOfpStatisticCallback() })
        // Effects cached by EffectUtil were created against an earlier context, so the cache is
        // cleared.
        EffectUtil.clearCache()

        // handlerHolder binds to the looper of the creating thread; a thread without a looper
        // leaves it unbound.
        Looper.myLooper()?.let {
            handlerHolder.start(Handler(it))
        }

        Logs.i(
            LOG_TAG,
            "dispatchOfCreate: listenerCount=${ofContextLifecycleListenerList.size}, $ofContextLifecycleListenerList"
        )
        // Listeners are notified under the list's own monitor, the same one that setFrameListener
        // and removeFrameListener take.
        synchronized(ofContextLifecycleListenerList) {
            ofContextLifecycleListenerList.forEach {
                ofpContext?.nativePtr
                it.onContextCreated()
            }
        }
    }

    /**
     * Installs the statistic callback on the current context while a performance handler is set
     * and clears it otherwise. Without a context nothing happens; createContextIfNeeded posts
     * this again once a context exists.
     */
    private fun checkNeedOfpStatisticCallback() {
        val context = ofpContext ?: return
        OrangeFilter.setStatisticCallback(context.nativePtr, if (hasPerformanceHandler) stepCallback else null)
    }

    /**
     * Stops performance tracking, forgets the GL thread and, if a context exists, clears its
     * statistic callback and releases it. The release runs inside synchronized(destroying) with
     * the flag raised. A capture thread therefore either sees the flag and skips the frame, or
     * finishes its processImage2 first while this waits for the monitor.
     */
    private fun destroyContextIfNeeded() {
        performanceHandler.stop()

        glThreadId = null

        ofpContext?.let {
            Logs.i(LOG_TAG, "destroyOfContextIfNeed: destroy")
            OrangeFilter.setStatisticCallback(it.nativePtr, null)

            destroying.set(true)
            synchronized(destroying) {
                OrangeFilter.release(it)
                ofpContext = null
                ofpRenderStats.reset()
            }
            destroying.set(false)
        }

    }

    // ********************** Listener methods *************************

    override fun onInit(inputTextureType: Int, width: Int, height: Int) {
        // Must run on the GL thread with a current GL context, because it generates a framebuffer
        // and creates the native context. It stores size and texture target, prepares GL objects,
        // creates the context, registers the accelerometer listener and builds the camera
        // transforms. Only then does it set initialized, so draws and frames that arrive earlier
        // are ignored.
        Logs.i(
            LOG_TAG,
            "onInit: texture=$inputTextureType, size=[$width-$height], ${hashCode()}, 2.2.31-yycam.10-video-source-pipeline"
        )
        this.width = width
        this.height = height
        this.inputTextureTarget = inputTextureType

        inputTextureInfo = GlTexture()
        outputTextureInfo = GlTexture()

        // 输入纹理使用顶点数组
        vertexBuffer.put(quadVertices).position(0)

        framebufferId = IntBuffer.allocate(1)
        secondaryFramebufferId = IntBuffer.allocate(1)
        GLES20.glGenFramebuffers(1, framebufferId)

        mainShaderProgram = GlProgram().apply {
            // Textures bound as GL_TEXTURE_EXTERNAL_OES need the samplerExternalOES shader; any
            // other target uses sampler2D.
            if (inputTextureType == GLES11Ext.GL_TEXTURE_EXTERNAL_OES) {
                setFragmentSource(FILTER_EXTERNAL_FRAGMENT_SHADER)
            } else {
                setFragmentSource(FILTER_NORMAL_FRAGMENT_SHADER)
            }
        }

        copyShaderProgram = GlProgram().apply {
            setFragmentSource(FILTER_NORMAL_FRAGMENT_SHADER)
        }

        createContextIfNeeded()

        // Registers at most once; currentAngle starts at Deg90 until the first accelerometer
        // update.
        accDirection.let {
            if (!it.registered) {
                it.registered = true
                OrientationTracker.currentAngle = CLOCKWISE_ANGLE.Deg90
                it.sensorManager.registerListener(
                    it.listener,
                    it.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL
                )
            }
        }

        val rotateMatrix = FloatArray(16)
        val rotateResult = FloatArray(16)
        val frontTransformMatrix = frontCameraTransform
        val backTransformMatrix = backCameraTransform
        // The front matrix is a 90° z rotation, left-multiplied first by scale(-1,1,1) and then by
        // scale(1,-1,1). Negating both axes equals a 180° turn, so the result is a 270° turn.
        // rotateResult is a scratch array because multiplyMM must not write into either of its
        // inputs.
        Matrix.setIdentityM(frontTransformMatrix, 0)
        Matrix.setIdentityM(backTransformMatrix, 0)
        Matrix.rotateM(frontTransformMatrix, 0, 90f, 0f, 0f, 1f)

        Matrix.setIdentityM(rotateMatrix, 0)//y镜像
        Matrix.scaleM(rotateMatrix, 0, -1f, 1f, 1f)
        Matrix.multiplyMM(
            rotateResult, 0, rotateMatrix, 0,
            frontTransformMatrix, 0
        )
        System.arraycopy(rotateResult, 0, frontTransformMatrix, 0, rotateResult.size)

        Matrix.setIdentityM(rotateMatrix, 0)//x镜像
        Matrix.scaleM(rotateMatrix, 0, 1f, -1f, 1f)
        Matrix.multiplyMM(
            rotateResult, 0, rotateMatrix, 0,
            frontTransformMatrix, 0
        )
        System.arraycopy(rotateResult, 0, frontTransformMatrix, 0, rotateResult.size)

        // The back matrix is a -90° z rotation left-multiplied by scale(1,-1,1), which negates
        // only the y axis.
        Matrix.rotateM(backTransformMatrix, 0, -90f, 0f, 0f, 1f)
        Matrix.setIdentityM(rotateMatrix, 0)//x镜像
        Matrix.scaleM(rotateMatrix, 0, 1f, -1f, 1f)
        Matrix.multiplyMM(
            rotateResult, 0, rotateMatrix, 0,
            backTransformMatrix, 0
        )
        System.arraycopy(rotateResult, 0, backTransformMatrix, 0, rotateResult.size)
        initialized = true

        // 做一次识别类型刷新
        Logs.i(LOG_TAG, "recoverRefreshIdentifyType: size= ${identifyProcessors.size}")

        // Processors registered while there was no context could not push their type, so it is
        // recomputed and pushed here. For example, frameCount values 0x01 and 0x20 give 0x21.
        if (identifyProcessors.size > 0) {
            var type = 0
            for (processor in identifyProcessors) {
                type = type or processor.getFrameCount()
            }
            identifyType = type
            ofpContext?.let {
                Logs.i(LOG_TAG, "recoverRefreshIdentifyType: type=$type")
                OrangeFilter.setCustomRequiredFrameData(it, type)
            } ?: run {
                Logs.w(LOG_TAG, "recoverRefreshIdentifyType: ignore, ctx is null")
            }
        }
    }

    override fun onOutputSizeChanged(width: Int, height: Int) {
        Logs.i(LOG_TAG, "onOutputSizeChanged: [$width x $height]")
        // Only a portrait/landscape switch with a known previous size notifies listeners. 720×1280
        // → 1280×720 flips width < height from true to false and triggers onDrawDirectionChanged;
        // 720×1280 → 1080×1920 does not, and a first call while width is 0 never does.
        val isLengthChanged = this.width > 0 && this.height > 0 && (this.width < this.height
                != width < height)
        this.width = width
        this.height = height
        if (isLengthChanged) {
            synchronized(effectLock) {
                attachEffectList.forEachIndexed { index, effect ->
                    effect.listener?.onDrawDirectionChanged(width, height)
                }
            }
        }
    }

    override fun onDraw(textureId: Int, vertex: FloatBuffer?, uniforms: ByteArray?, pst: Long) {
        // Errors are logged and swallowed so that one failing frame does not escape into the
        // caller's render loop; uniforms are not used.
        runCatching {
            onDrawReal(textureId, vertex, pst)
        }.onFailure { Logs.e(LOG_TAG, "onDraw: error: ${Log.getStackTraceString(it)}") }
    }

    /**
     * Creates the context lazily on the draw thread. Without a texture-coordinate buffer nothing
     * is drawn, but a performance sample is still posted when an event callback is set.
     */
    private fun onDrawReal(textureId: Int, vertex: FloatBuffer?, pst: Long) {
        if (!initialized) {
            Logs.e(LOG_TAG, "onDrawReal: ignore, not init")
            return
        }

        createContextIfNeeded()

        val input = inputTextureInfo
        val output = outputTextureInfo
        val fbId = framebufferId
        val secondFbId = secondaryFramebufferId
        // vertex serves as the texture-coordinate array in drawTextureQuad, while the quad
        // positions come from vertexBuffer.
        if (vertex != null && input != null && output != null && fbId != null && secondFbId != null) {
            onDrawRealInner(vertex, input, output, fbId, secondFbId, pst, textureId)
        }

    }

    // 将输入纹理绘制到输入帧缓冲，再执行滤镜渲染
    private fun onDrawRealInner(
        vertex: FloatBuffer, input: GlTexture, output: GlTexture,
        fbId: IntBuffer, secondFbId: IntBuffer, pst: Long, textureId: Int
    ) {
        // The input texture becomes color attachment 0, so drawing the camera texture through
        // mainShaderProgram copies the frame into it for renderEffectFrame to read.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbId[0])
        GLES20.glFramebufferTexture2D(
            GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
            GLES20.GL_TEXTURE_2D, input.textureId, 0
        )
        GLES20.glViewport(0, 0, width, height)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(inputTextureTarget, textureId)

        mainShaderProgram?.let {
            drawTextureQuad(it, vertexBuffer, vertex)
        }

        renderEffectFrame(pst)

        // A queued screenshot callback gets this frame as rendered: input names the rendered
        // texture after renderEffectFrame's swap, so it is attached again before the read.
        screenShotQueue.poll()?.let { callback ->
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, input.textureId, 0)
            callback.onScreenShot(readPixels(width, height)?.let { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { copyPixelsFromBuffer(it) } })
        }

        // Restores the default framebuffer so the caller's later drawing is not redirected into
        // the offscreen texture.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
    }

    /**
     * Describes the current input and output textures to the native renderer as RGBA 2D textures
     * and tags the frame with the draw timestamp. The native render runs only when at least one
     * effect is attached and the engine is not paused; otherwise the input texture keeps the
     * unfiltered copy and nothing is swapped.
     */
    private fun renderEffectFrame(index: Long) {
        val inputTexture = renderFrameData.inputTexture
        inputTextureInfo?.let {
            inputTexture.width = it.width
            inputTexture.height = it.height
            inputTexture.format = GLES20.GL_RGBA
            inputTexture.target = GLES20.GL_TEXTURE_2D
            inputTexture.textureId = it.textureId
        }
        val outputTexture = renderFrameData.outputTexture
        outputTextureInfo?.let {
            outputTexture.width = it.width
            outputTexture.height = it.height
            outputTexture.format = GLES20.GL_RGBA
            outputTexture.target = GLES20.GL_TEXTURE_2D
            outputTexture.textureId = it.textureId
        }

        renderFrameData.frameIndex = index

        // 使用滤镜处理
        if (renderFrameData.effectArray.size > 0 && !onlyCopyTexture) {
            val secondaryTracker = ofpRenderStats.getSecondaryTracker()
            val started = System.nanoTime()
            // Time is recorded on both paths. A thrown error counts as a failure and is rethrown
            // for onDraw to log; a non-zero return also counts as a failure but still lets the
            // swap below run.
            val failed = try {
                OrangeFilter.renderFrame2(ofpContext, renderFrameData) != 0
            } catch (e: Throwable) {
                val finished = System.nanoTime()
                secondaryTracker?.record(finished - started, index, finished, true)
                throw e
            }
            val finished = System.nanoTime()
            secondaryTracker?.record(finished - started, index, finished, failed)

            val data = renderFrameData
            synchronized(effectLock) {
                // Results are delivered only when resultArray, effectArray and attachEffectList
                // have equal length, because index i is matched to attachEffectList[i];
                // flushRenderData builds effectArray in that same order.
                if (data.resultArray.size == data.effectArray.size &&
                        data.resultArray.size == attachEffectList.size) {
                    attachEffectList.forEachIndexed { index, effect ->
                        effect.listener?.onDrawResult(data.resultArray[index])
                    }
                }
            }
            // 交换输入输出纹理
            val input = inputTextureInfo!!
            val output = outputTextureInfo!!
            // After the swap, inputTextureInfo names the texture the renderer wrote to, and the
            // next draw copies the camera into the other texture, so the two alternate each frame.
            // Both are non-null here because onDrawReal only proceeds when both exist.
            val inputId = input.textureId
            input.textureId = output.textureId
            output.textureId = inputId
        }

        // Throttled summary of the render, listing each attached listener's render name in order.
        if (renderLogLimiter.shouldLog()) {
            val result = renderFrameData.resultArray.joinToString("") { ",$it" }
            val renderInfo = synchronized(effectLock) {
                "renderSize=${attachEffectList.size} [" +
                        attachEffectList.joinToString("") { ", ${it.listener?.getRenderName()}" } + "]"
            }
            Logs.i(LOG_TAG, "onDrawEffect: index=$index, onlyCopyTexture = $onlyCopyTexture; effectSize=${renderFrameData.effectArray.size}, result=$result, $renderInfo")
        }

    }

    /**
     * Reads from whatever framebuffer is bound at call time into a new direct buffer of width ×
     * height × 4 bytes; 720×1280 gives 3,686,400 bytes. Pack alignment 1 keeps rows tightly packed
     * for any width, and the GL default of 4 is restored afterwards. Non-positive sizes and thrown
     * errors return null.
     */
    fun readPixels(openingWidth: Int, openingHeight: Int): ByteBuffer? {
        if (openingWidth > 0 && openingHeight > 0) {
            try {
                val buf = ByteBuffer.allocateDirect(openingWidth * openingHeight * 4)
                buf.order(ByteOrder.nativeOrder())
                buf.position(0)
                GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 1)
                GLES20.glReadPixels(0, 0, openingWidth, openingHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf)
                GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 4)
                buf.rewind()
                return buf
            } catch (e: Throwable) {
                Logs.printError("readPixels error:", e)
                return null
            }
        }
        Logs.e(LOG_TAG, "readPixelsFromCurrentFBO invalid $openingWidth - $openingHeight")
        return null
    }

    /**
     * Needs a live context, because effects are created against it. When a performance callback is
     * set, a frame-info dump is scheduled half a dump interval later (10000 ms gives 5000 ms),
     * carrying the creation start time and cost.
     */
    override fun createEffect(effect: EffectFile): EffectInfo? {
        val ofContext = ofpContext
        if (ofContext != null) {
            Logs.i(LOG_TAG, "createEffect: ${effect.describe()}")
            return EffectUtil.createEffect(ofContext, effect)
        }
        Logs.e(LOG_TAG, "createEffect: ignore, ctx is null: $effect")
        return null
    }

    override fun addEffect(effectInfo: EffectInfo) {
        // Passes the id to EffectUtil.destroyEffect; attachEffectList is not touched here.
        Logs.i(LOG_TAG, "destroyEffect: ${effectInfo.effectId}")
        EffectUtil.destroyEffect(effectInfo.effectId)
    }

    /**
     * Attaches the cached effect at most once, matched by the native effect object, so a second
     * call keeps the first listener. The render index comes from the listener (0 when there is
     * none), and flushRenderData re-sorts and rebuilds the render list under the same lock.
     */
    override fun setDrawListener(effectInfo: EffectInfo, listener: IDrawEffectListener?) {
        synchronized(effectLock) {
            EffectUtil.getEffect(effectInfo.effectId)?.run {
                val contain = attachEffectList.find { it.effect == this@run }
                if (contain != null) {
                    Logs.i(
                        LOG_TAG,
                        "attachEffect: ignore, ${effectInfo.effectId}, nativePtr=$nativePtr"
                    )
                    return@run
                }
                Logs.i(LOG_TAG, "attachEffect: ${effectInfo.effectId}, nativePtr=$nativePtr")

                attachEffectList.add(
                    AttachedEffect(
                        listener?.getRenderIndex() ?: 0,
                        this,
                        listener
                    )
                )

                flushRenderData()
            } ?: run {
                Logs.w(LOG_TAG, "attachEffect: ignore, ofEffect not exist: ${effectInfo.effectId}")
            }
        }
    }

    /**
     * Removes every entry for the native effect and then rebuilds the render order; an id missing
     * from the cache is only logged.
     */
    override fun removeEffect(effectInfo: EffectInfo) {
        synchronized(effectLock) {
            EffectUtil.getEffect(effectInfo.effectId)?.let { ofEffect ->
                Logs.i(LOG_TAG, "detachEffect: ${effectInfo.effectId}")

                attachEffectList.filter {
                    it.effect == ofEffect
                }.toSet().let {
                    attachEffectList.removeAll(it)
                }

                flushRenderData()
            } ?: run {
                Logs.w(LOG_TAG, "detachEffect: ignore, ofEffect not exist: ${effectInfo.effectId}")
            }
        }
    }

    /**
     * The tracker is created lazily on first access, whether here or in onInit.
     */
    override fun getEngine(): OrientationTracker {
        return accDirection
    }

    /**
     * Reflects the latest onInit or onOutputSizeChanged.
     */
    override fun getSize(): Size {
        return Size(width, height)
    }

    override fun getCameraParams(): EffectInitParam {
        return deviceInfo
    }

    override fun getHandler(): Handler {
        return eventHandler
    }

    override fun getRenderer(): GlHandler {
        return handlerHolder
    }

    /**
     * Removes the processor and recomputes identifyType, so its frameCount bits stop being
     * requested unless another processor still sets them.
     */
    override fun setRenderListener(processor: FilterProcessor) {
        identifyProcessors.remove(processor)
        refreshIdentifyType()
    }

    override fun takeScreenShot(position: OnTextureScreenShotCallback?) {
        // A null callback is ignored; the next draw answers a queued one (onDrawRealInner).
        position?.run {
            Logs.i(LOG_TAG, "getScreenShotFromTexture add to queue: $this")
            screenShotQueue.offer(this)
        }
    }

    override fun getTextureIds(): IntArray {
        deviceInfo.thunderEngineAdapter.getDeviceRotation()
        // Returns the current frame size as [width, height].
        return intArrayOf(width, height)
    }

    override fun onCaptureVideoFrame(
        width: Int,
        height: Int,
        nv21Data: ByteArray?,
        dataLen: Boolean,
        timestamp: Long,
        mirror: Boolean
    ) {
        // Legacy path: the mirror flag routes processFrame into the accelerometer-based rotation
        // logic.
        captureVideoFrame(width, height, nv21Data, timestamp, mirror, null)
    }

    override fun onCaptureVideoFrameWithOrientation(
        width: Int,
        height: Int,
        nv21Data: ByteArray?,
        dataLen: Boolean,
        timestamp: Long,
        rotation: Int,
        resultRotation: Int
    ) {
        // Explicit-orientation path: passing false as the mirror flag makes processFrame use the
        // given rotation and resultRotation directly, and treat the frame as back-camera.
        captureVideoFrame(
            width,
            height,
            nv21Data,
            timestamp,
            false,
            OrientationInfo(rotation, resultRotation)
        )
    }

    override fun setCaptureListener(listener: IKeyingRequest) {
        Logs.i(LOG_TAG, "addAutoKeyingRequest: $listener}")
        // Adds a request only once; it is answered and removed on the next processed frame.
        if (!autoKeyingRequestList.contains(listener)) {
            autoKeyingRequestList.add(listener)
        }
    }

    override fun setCaptureSink(listener: IKeyingRequest) {
        Logs.i(LOG_TAG, "addManualKeyingRequest: $listener}")
        // Adds a request only once; it is answered once on the next processed frame and then
        // removed.
        if (!manualKeyingRequestList.contains(listener)) {
            manualKeyingRequestList.add(listener)
        }
    }

    override fun isReleased(): Boolean {
        return released
    }

    override fun setPaused(paused: Boolean) {
        Logs.i(LOG_TAG, "onlyCopyTexture $paused")
        // Read at each draw by renderEffectFrame; detection in processFrame is unaffected.
        onlyCopyTexture = paused
    }

    override fun setFrameListener(listener: OfContextLifecycleListener) {
        // Duplicates are ignored. A listener added after the context exists hears nothing until
        // the next creation or onDestroy.
        synchronized(ofContextLifecycleListenerList) {
            if (!ofContextLifecycleListenerList.contains(listener)) {
                ofContextLifecycleListenerList.add(listener)
            }
        }
    }

    override fun removeFrameListener(listener: OfContextObserver) {
        synchronized(ofContextLifecycleListenerList) {
            ofContextLifecycleListenerList.remove(listener)
        }
    }

    /**
     * Both callers hold effectLock. A copy is sorted with EffectOrderComparator(7), and the list
     * is cleared and refilled from it; effectArray is then rebuilt in the same order so that
     * result indexes match attached effects.
     */
    private fun flushRenderData() {
        ArrayList(attachEffectList).apply {
            sortWith(EffectOrderComparator(7))
            attachEffectList.clear()
            attachEffectList.addAll(this)
            renderFrameData.effectArray.clear()
            val orderStr = StringBuilder()
            attachEffectList.forEach {
                orderStr.append(it.listener?.getRenderName()).append(" -> ").append(
                    it.listener?.getRenderIndex()
                ).append(", ")
                renderFrameData.effectArray.add(it.effect)
            }
            Logs.i(LOG_TAG, "flushRenderData: $orderStr")
        }
    }

    /**
     * Clears keying requests, attached effects and lifecycle listeners. If a context exists, it
     * also unhooks the message callback from every cached effect. The context itself is released
     * through a task posted to the GL thread when that thread is alive; otherwise only the
     * reference and statistics are dropped. released stays true afterwards.
     */
    override fun release() {
        Logs.i(LOG_TAG, "release: ${hashCode()}")
        autoKeyingRequestList.clear()
        manualKeyingRequestList.clear()
        lastFrontCamera = null
        released = true
        identifyType = 0
        synchronized(effectLock) {
            attachEffectList.clear()
        }
        synchronized(ofContextLifecycleListenerList) {
            ofContextLifecycleListenerList.clear()
        }
        ofpContext?.let {
            Logs.i(LOG_TAG, "force release ofContext")
            synchronized(EffectUtil.effectMap) {
                // The map's values are copied under its lock so that the native calls run without
                // holding it.
                EffectUtil.effectMap.values.toList()
            }.forEach { ofEffect ->
                OrangeFilter.setReceiveMessageCallback(
                    it.nativePtr,
                    ofEffect.nativePtr, null
                )
            }
            // A thread that is no longer alive cannot run the posted task, so that branch only
            // forgets the context.
            if (handlerHolder.handler?.looper?.thread?.isAlive == true) {
                handlerHolder.post("ForceReleaseOf", Runnable { destroyContextIfNeeded() })
            } else {
                ofpContext = null
                ofpRenderStats.reset()
            }
        }
        handlerHolder.stop()
        EffectUtil.clearCache()
    }

    /** Tells the listeners that the context ends, with its native pointer, or 0 when there is none. */
    private fun dispatchContextDestroyed() {
        synchronized(ofContextLifecycleListenerList) {
            ofContextLifecycleListenerList.forEach {
                it.onContextDestroyed(ofpContext?.nativePtr ?: 0L)
            }
        }
    }

    override fun onDestroy() {
        // Must run on the GL thread, since it deletes GL objects. initialized is cleared first so
        // that frames and draws arriving during teardown return early. Listeners hear of the
        // destruction while the native pointer is still valid, or 0 when there is none; then the
        // framebuffer, context, textures, programs and sensor listener are released in that order.
        Logs.i(LOG_TAG, "onDestroy: ${hashCode()}")
        initialized = false
        lastFrontCamera = null
        identifyType = 0
        Logs.i(
            LOG_TAG,
            "dispatchOfDestroy: listenerCount=${ofContextLifecycleListenerList.size}"
        )
        dispatchContextDestroyed()
        attachEffectList.clear()
        renderFrameData.effectArray.clear()
        framebufferId?.let { GLES20.glDeleteFramebuffers(1, it) }
        performanceHandler.stop()
        destroyContextIfNeeded()
        inputTextureInfo?.release()
        outputTextureInfo?.release()
        inputTextureInfo = null
        outputTextureInfo = null
        mainShaderProgram?.release()
        copyShaderProgram?.release()

        accDirection.let {
            if (it.registered) {
                it.registered = false
                it.sensorManager.unregisterListener(it.listener)
            }
        }

        handlerHolder.stop()
        EffectUtil.clearCache()
    }

    /**
     * 绑定顶点和纹理坐标buffer并绘制，绘制后禁用顶点数组
     */
    private fun drawTextureQuad(
        program: GlProgram,
        vertexBuffer: FloatBuffer,
        textureBuffer: FloatBuffer
    ) {
        // Both buffers are rewound because the attribute pointer reads from the buffer's current
        // position. Each vertex is two floats, and four vertices form the strip; disabling the
        // arrays afterwards stops later draws from reading these client pointers.
        vertexBuffer.position(0)
        val positionAttrib = program.attribLocation("aPosition")
        GLES20.glEnableVertexAttribArray(positionAttrib)
        GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer)
        textureBuffer.position(0)
        val texCoordAttrib = program.attribLocation("aTextureCoord")
        GLES20.glEnableVertexAttribArray(texCoordAttrib)
        GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, textureBuffer)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(program.attribLocation("aPosition"))
        GLES20.glDisableVertexAttribArray(program.attribLocation("aTextureCoord"))
    }

    private fun captureVideoFrame(
        width: Int,
        height: Int,
        nv21Data: ByteArray?,
        timestampMs: Long,
        isMirror: Boolean,
        orientation: OrientationInfo?
    ) {
        // Checks destroying without the lock to skip quickly, then checks it again inside
        // synchronized(destroying), because destroyContextIfNeeded may raise it in between.
        // Holding the monitor blocks the release until processFrame returns, and any thrown error
        // is logged and swallowed.
        try {
            if (!destroying.get()) {
                synchronized(destroying) {
                    if (!destroying.get()) {
                        processFrame(
                            width,
                            height,
                            nv21Data,
                            timestampMs,
                            isMirror,
                            orientation
                        )
                    } else {
                        Logs.i(LOG_TAG, "onCaptureVideoFrameReal: ignore2, cur destroy of context")
                    }
                }
            } else {
                Logs.i(LOG_TAG, "onCaptureVideoFrameReal: ignore1, cur destroy of context")
            }
        } catch (e: Throwable) {
            Logs.e(LOG_TAG, "onCaptureVideoFrame: error: ${Log.getStackTraceString(e)}")
        }
    }

    /**
     * Needs initialized, data and a context. It converts the buffer to NV21 when it can, fills
     * cameraImageInfo with size, format, mirroring and rotation, and runs processImage2 with the
     * attached effects. It then serves keying requests, and only on success passes detection data
     * to processors and listeners.
     */
    private fun processFrame(
        width: Int,
        height: Int,
        nv21Data: ByteArray?,
        timestampMs: Long,
        isMirror: Boolean,
        orientation: OrientationInfo?
    ) {
        var finalNv21: ByteArray? = nv21Data
        val ofCtx = ofpContext
        if (!initialized || nv21Data == null || ofCtx == null) {
            return
        }

        val orientationUnchanged = orientation == lastOrientation
        lastOrientation = orientation

        // Frame logs are throttled, except for frames whose orientation changed.
        val logCurrentFrame = frameLogLimiter.shouldLog() || !orientationUnchanged

        if (logCurrentFrame) {
            Logs.i(LOG_TAG, "onCaptureVideoFrameReal: ${hashCode()}, ctx=${ofCtx.nativePtr}")
        }

        // Both the mirror flag and the adapter must agree, so explicit-orientation frames are
        // never treated as front camera.
        val frontCamera = isMirror && deviceInfo.thunderEngineAdapter.isFrontCamera()
        val deviceRotation = deviceInfo.thunderEngineAdapter.getDeviceRotation()
        val accRotation = accDirection.let { OrientationTracker.currentAngle.value }

        val converter = cameraFrameYuvConverter

        //初始化nv21Buffer
        val frameSize = if (width > 0 && height > 0) {
            // Planar and semi-planar 4:2:0 data take 1.5 bytes per pixel: 640×480 gives 640 × 480
            // × 3 / 2 = 460,800 bytes.
            width * height * 3 / 2
        } else {
            0
        }
        // Conversion is tried only when the input holds at least one full frame; otherwise the
        // original bytes go on unchanged.
        if (frameSize > 0 && nv21Data.size >= frameSize) {
            val buffer = converter.nv21Buffer
            // The output buffer is reallocated only when the frame size changes, and reused
            // otherwise.
            if (buffer == null || buffer.size != frameSize) {
                Logs.i("CameraFrameYuvConverter", "convertI420ToNV21 create nv21Buffer:$frameSize")
                converter.nv21Buffer = ByteArray(frameSize)
            }
            try {
                // A non-zero return leaves finalNv21 pointing at the original input.
                if (converter.yuvConverter.convertI420ToNV21(nv21Data, converter.nv21Buffer, width, height) == 0) {
                    finalNv21 = converter.nv21Buffer
                }
            } catch (e: Throwable) {
                // One warning per 50 failures: at the 50th, the 100th and so on.
                if (++converter.errorCount % 50 == 0) {
                    Logs.w("CameraFrameYuvConverter", "convertI420ToNV21 exception count=${converter.errorCount}, error=$e")
                }
            }
        }

        // 设置相机帧信息
        val imageInfo = cameraImageInfo
        imageInfo.data = finalNv21
        imageInfo.width = width
        imageInfo.height = height
        // The row stride equals width, so rows are taken as tightly packed.
        imageInfo.bytesPerRow = width
        imageInfo.format = 9
        imageInfo.mirrorResult = if (frontCamera) mirrorEnabled else false
        // 精度为秒
        imageInfo.timestamp = SystemClock.elapsedRealtime() / 1000f
        imageInfo.transform = if (frontCamera) frontCameraTransform else backCameraTransform
        if (isMirror) {
            // Mirror-flag path. Rotation starts from the accelerometer quadrant, with 0 and 2
            // swapped for the back camera. A device rotation of 270 with an odd quadrant, or 90
            // with an even one, then flips it by 2. Example: back camera, quadrant 0, device
            // rotation 0 gives rotation 2 with no flip, so rotateType is 0, and portrait makes
            // rotateResultType 1.
            var rotation = if (!frontCamera && accRotation == 0) {
                2
            } else if (!frontCamera && accRotation == 2) {
                0
            } else {
                accRotation
            }
            val portrait = deviceRotation == 0 || deviceRotation == 2
            if ((deviceRotation == 270 && (rotation and 1) == 1) || (deviceRotation == 90 && (rotation and 1) == 0)) {
                rotation = rotation xor 2
            }
            // Front and back use different tables: the front table swaps 1 and 3, the back table
            // swaps 0 and 2.
            if (frontCamera) {
                when (rotation) {
                    0 -> imageInfo.rotateType = 0
                    1 -> imageInfo.rotateType = 3
                    2 -> imageInfo.rotateType = 2
                    3 -> imageInfo.rotateType = 1
                }
            } else {
                when (rotation) {
                    0 -> imageInfo.rotateType = 2
                    1 -> imageInfo.rotateType = 1
                    2 -> imageInfo.rotateType = 0
                    3 -> imageInfo.rotateType = 3
                }
            }
            // rotateResultType follows the raw accelerometer quadrant, with separate tables for
            // portrait and landscape; quadrant 1 gives 0 in portrait and 3 in landscape.
            if (portrait) {
                when (accRotation) {
                    0 -> imageInfo.rotateResultType = 1
                    1 -> imageInfo.rotateResultType = 0
                    2 -> imageInfo.rotateResultType = 3
                    3 -> imageInfo.rotateResultType = 2
                }
            } else {
                when (accRotation) {
                    0 -> imageInfo.rotateResultType = 0
                    1 -> imageInfo.rotateResultType = 3
                    2 -> imageInfo.rotateResultType = 2
                    3 -> imageInfo.rotateResultType = 1
                }
            }
        } else {
            // Explicit path: 0, 90 and 180 degrees map to 0, 1 and 2, and any other value to 3.
            // With no orientation given, a landscape frame such as 640×480 assumes 270 and gets
            // rotateType 3, while a portrait or square frame gets 0; the result rotation is 0.
            val frameOrientation = orientation ?: OrientationInfo(if (width <= height) 0 else 270, 0)
            imageInfo.rotateType = when (frameOrientation.rotation) {
                0 -> 0
                90 -> 1
                180 -> 2
                else -> 3
            }
            imageInfo.rotateResultType = when (frameOrientation.resultRotation) {
                0 -> 0
                90 -> 1
                180 -> 2
                else -> 3
            }
        }

        // 切换相机需要动态刷该字段
        if (lastFrontCamera != frontCamera) {
            // A null lastFrontCamera after release or onDestroy also forces the value to be sent
            // again.
            lastFrontCamera = frontCamera
            OrangeFilter.setConfigBool(ofCtx, 101, frontCamera)
        }
        cameraUserData.frameIndex = timestampMs

        // The mask is attached only when identifyType has bit 0x20: a type of 0x21 attaches it,
        // and 0x01 sets it to null.
        if ((identifyType and 0x20) == 0x20) {
            frameData.segmentMaskData = segmentMaskData
        } else {
            frameData.segmentMaskData = null
        }

        val primaryTracker = ofpRenderStats.getPrimaryTracker()
        val started = System.nanoTime()
        // Timed like the render path: a thrown error is recorded as failed and rethrown to
        // captureVideoFrame, and a non-zero return is recorded as failed.
        val processRet = try {
            synchronized(effectLock) {
                OrangeFilter.processImage2(
                    ofCtx,
                    cameraImageInfo,
                    cameraUserData,
                    renderFrameData.effectArray,
                    frameData
                )
            }
        } catch (e: Throwable) {
            val finished = System.nanoTime()
            primaryTracker?.record(finished - started, timestampMs, finished, true)
            throw e
        }
        val finished = System.nanoTime()
        primaryTracker?.record(finished - started, timestampMs, finished, processRet != 0)

        // Both keying paths use the rotate type and mirror flag actually set on cameraImageInfo,
        // so keying sees the frame the same way detection did.
        val manualKeyingRotateType = cameraImageInfo.rotateType
        val manualKeyingMirrorResult = cameraImageInfo.mirrorResult
        val manualKeyingCtx = ofCtx
        // Every request pending now gets onStartRequest. One with at least two params is answered
        // with the keyed color at (params[0], params[1]); one with fewer gets no result. All
        // visited requests are removed afterwards; iteration uses a snapshot, so requests added
        // meanwhile stay for the next frame.
        if (manualKeyingRequestList.isNotEmpty()) {
            Logs.i(LOG_TAG, "handleManualKeyingRequest start manualKeying size:${manualKeyingRequestList.size}")
            val curManualKeyingRequestList = mutableListOf<IKeyingRequest>()
            manualKeyingRequestList.forEach {
                curManualKeyingRequestList.add(it)
                it.resultListener.onStartRequest()

                val keyingParam = it.requestParams
                if (keyingParam != null && keyingParam.size >= 2) {
                    Logs.i(LOG_TAG, "handleManualKeyingRequest start manualKeying posParams:${keyingParam.contentToString()} request=$it frameIndex:$timestampMs rotateType:$manualKeyingRotateType yuvWidth:$width yuvHeight:$height mirror:$manualKeyingMirrorResult")

                    // 对于90度和270度旋转，需要交换宽高参数
                    val manualKeyingParamWidth: Int
                    val manualKeyingParamHeight: Int
                    // For rotateType 1 or 3 the rotated image has its sides swapped: 640×480
                    // becomes 480×640, and the row stride passed equals the new width.
                    if (manualKeyingRotateType == 1 || manualKeyingRotateType == 3) {
                        manualKeyingParamWidth = height
                        manualKeyingParamHeight = width
                    } else {
                        manualKeyingParamWidth = width
                        manualKeyingParamHeight = height
                    }

                    // If rotation yields null, a copy of the unrotated frame is used.
                    val rotateParamData = OrangeFilter.rotateNV21Bytes(finalNv21, width, height, manualKeyingRotateType, manualKeyingMirrorResult)
                        ?: finalNv21?.copyOf()
                    val outKeyData = OrangeFilter.KeyData()
                    val manualKeyingStart = System.currentTimeMillis()
                    val manualKeyingRet = OrangeFilter.manualKeying(
                        manualKeyingCtx.nativePtr,
                        manualKeyingParamWidth,
                        manualKeyingParamHeight,
                        6,
                        rotateParamData,
                        manualKeyingParamWidth,
                        keyingParam[0],
                        keyingParam[1],
                        outKeyData
                    )
                    val manualKeyingCostTime = System.currentTimeMillis() - manualKeyingStart
                    it.resultListener.onResult(
                        outKeyData.r,
                        outKeyData.g,
                        outKeyData.b,
                        outKeyData.a,
                        outKeyData.score,
                        keyingParam
                    )
                    Logs.i(LOG_TAG, "handleManualKeyingRequest manualKeying: ${this@OfpVideoEffectEngine.hashCode()} ret:$manualKeyingRet outKeyData:$outKeyData request=$it costTime:$manualKeyingCostTime ms frameIndex:$timestampMs paramWidth:$manualKeyingParamWidth paramHeight:$manualKeyingParamHeight")
                } else {
                    Logs.e(LOG_TAG, "handleManualKeyingRequest error posParams: \$${keyingParam?.contentToString()}")
                }
            }
            // 移除本轮回调过的keyingRequest
            manualKeyingRequestList.removeAll(curManualKeyingRequestList)
        } else {
            if (logCurrentFrame) {
                Logs.i(LOG_TAG, "handleManualKeyingRequest: ${this@OfpVideoEffectEngine.hashCode()}, no request,ignore")
            }
        }

        // All pending auto requests share one autoKeying call at this frame's timestamp and
        // receive the same color and score with null params. They are removed before the native
        // call, so requests added during it wait for the next frame.
        if (autoKeyingRequestList.isNotEmpty()) {
            Logs.i(LOG_TAG, "handleAutoKeyingRequest start manualKeying size:${autoKeyingRequestList.size} yuvWidth:$width yuvHeight:$height  rotateType:$manualKeyingRotateType frameIndex:$timestampMs")
            val curAutoKeyingRequestList = mutableListOf<IKeyingRequest>()
            autoKeyingRequestList.forEach {
                it.resultListener.onStartRequest()
                curAutoKeyingRequestList.add(it)
            }
            autoKeyingRequestList.removeAll(curAutoKeyingRequestList)

            // 对于90度和270度旋转，需要交换宽高参数
            val autoKeyingParamWidth: Int
            val autoKeyingParamHeight: Int
            // Same side swap as the manual path, for rotateType 1 or 3.
            if (manualKeyingRotateType == 1 || manualKeyingRotateType == 3) {
                autoKeyingParamWidth = height
                autoKeyingParamHeight = width
            } else {
                autoKeyingParamWidth = width
                autoKeyingParamHeight = height
            }

            val rotateParamData = OrangeFilter.rotateNV21Bytes(finalNv21, width, height, manualKeyingRotateType, manualKeyingMirrorResult)
                ?: finalNv21?.copyOf()
            val outKeyData = OrangeFilter.KeyData()
            val autoKeyingStart = System.currentTimeMillis()
            val autoKeyingRet = OrangeFilter.autoKeying(
                manualKeyingCtx.nativePtr,
                autoKeyingParamWidth,
                autoKeyingParamHeight,
                6,
                rotateParamData,
                autoKeyingParamWidth,
                timestampMs,
                outKeyData
            )
            val autoKeyingCostTime = System.currentTimeMillis() - autoKeyingStart
            curAutoKeyingRequestList.forEach {
                it.resultListener.onResult(
                    outKeyData.r,
                    outKeyData.g,
                    outKeyData.b,
                    outKeyData.a,
                    outKeyData.score,
                    null
                )
            }
            Logs.i(LOG_TAG, "handleAutoKeyingRequest autoKeying: ${this@OfpVideoEffectEngine.hashCode()} ret:$autoKeyingRet outKeyData:$outKeyData curKeyingRequestList:${curAutoKeyingRequestList.size} costTime:$autoKeyingCostTime ms frameIndex=$timestampMs paramWidth=$autoKeyingParamWidth  paramHeight=$autoKeyingParamHeight mirror=$manualKeyingMirrorResult")
        } else {
            if (logCurrentFrame) {
                Logs.i(LOG_TAG, "handleAutoKeyingRequest: ${this@OfpVideoEffectEngine.hashCode()}, no request,ignore")
            }
        }

        // Detection results are delivered only when processImage2 returned 0; the keying above
        // runs either way.
        if (processRet == 0) {
            val faceData = frameData
            // 回调识别结果
            val curFaceCount = faceData.faceFrameDataArr.faceCount
            // faceCount keeps the previous frame's value so that only changes are logged.
            if (faceCount != curFaceCount) {
                Logs.i(LOG_TAG, "faceCount change: $faceCount -> $curFaceCount")
                faceCount = curFaceCount
            }

            identifyProcessors.forEach {
                // A failing processor is logged, and the remaining processors still run.
                try {
                    it.processFrame(faceData)
                } catch (e: Throwable) {
                    Logs.printError("onIdentify: error", e)
                }
            }

            // Runs under effectLock so that the listeners match the current render list.
            synchronized(effectLock) {
                attachEffectList.forEach {
                    it.listener?.onOfpFrameData(faceData)
                }
            }
        }

        if (logCurrentFrame) {
            Logs.i(
                LOG_TAG,
                "processImage: index=${timestampMs}, processRet=$processRet, w=$width, h=$height, frontCamera=$frontCamera, rotateType=${cameraImageInfo.rotateType}, rotateResultType=${cameraImageInfo.rotateResultType}, mFaceCount=${frameData.faceFrameDataArr.faceCount}, isCameraFrame=${isMirror}, orientation=${orientation ?: "legacy"}, orientationRevision=explicit-frame-v1"
            )
        }
    }

    /**
     * ORs every processor's frameCount and pushes the result to the context; with no processors
     * the type is 0. Without a context the value is only stored, and onInit pushes it later.
     */
    private fun refreshIdentifyType() {
        var type = 0
        for (processor in identifyProcessors) {
            type = type or processor.getFrameCount()
        }
        identifyType = type
        ofpContext?.let {
            Logs.i(LOG_TAG, "refreshIdentifyType: type=$type")
            OrangeFilter.setCustomRequiredFrameData(it, type)
        } ?: run {
            Logs.w(LOG_TAG, "refreshIdentifyType: ignore, ctx is null")
        }
    }

    override fun setDataListener(processor: FilterProcessor) {
        Logs.i(LOG_TAG, "addIdentifyProcessor: $processor, type=${processor.getFrameCount()}")
        // Duplicate registrations are ignored and do not trigger a refresh.
        if (!identifyProcessors.contains(processor)) {
            identifyProcessors.add(processor)
            refreshIdentifyType()
        }
    }

    override fun restartEffectAnimation(effectInfo: EffectInfo) {
        // Ignored with a warning unless both the context and the cached effect exist.
        EffectCallInvoker.call(ofpContext, EffectUtil.getEffect(effectInfo.effectId)) { ofContext, ofEffect ->
            OrangeFilter.restartEffectAnimation(ofContext, ofEffect)
        } ?: run {
            Logs.w(LOG_TAG, "restartEffectAnimation: ignore, mOfpContext=$ofpContext")
        }
    }

    override fun sendCompatParameter(param: String, effectInfo: EffectInfo) {
        // Forwards the string as given, under the same context-and-effect requirement.
        EffectCallInvoker.call(ofpContext, EffectUtil.getEffect(effectInfo.effectId)) { ofContext, ofEffect ->
            OrangeFilter.sendCompatParameter(ofContext, ofEffect, param)
        } ?: run {
            Logs.w(LOG_TAG, "sendCompatParameter: ignore, mOfpContext=$ofpContext")
        }
    }

    override fun setConfigFloat(value: Float) {
        ofpContext?.let {
            // Writes the value under the fixed config key 107; with no context nothing is written
            // or stored for later.
            OrangeFilter.setConfigFloat(it, 107, value)
        }
    }

    override fun setConfigInt(key: Int, value: Int) {
        // Any key is passed straight through; the value is not kept for a context created later.
        ofpContext?.let {
            OrangeFilter.setConfigInt(it, key, value)
        }
    }

    override fun setFaceDetectionThreadMode(mode: FaceDetectionThreadMode) {
        // Read only in createContextIfNeeded, so it applies to the next context created.
        faceDetectionMode = mode
    }

    /**
     * 设置布尔值的滤镜参数
     * @param info 滤镜包
     * @param filterIndex 滤镜Index
     * @param paramName
     * @param paramValue 参数值
     * @return 是否设置成功
     */
    override fun setBoolParam(info: EffectInfo, filterIndex: Int, paramName: String, paramValue: Boolean): Boolean {
        // An effect id missing from the cache returns false without any native call.
        EffectUtil.getEffect(info.effectId)?.let { ofEffect ->
            Logs.i(LOG_TAG, "setFilterBoolParam: filterIndex=$filterIndex, paramName=$paramName, val=$paramValue, tag=${info.effectId}")
            return OrangeFilter.setFilterParamb(ofEffect, filterIndex, paramName, paramValue) == 0 // 0表示成功
        } ?: run {
            Logs.w(LOG_TAG, "setFilterBoolParam: ignore, tag=${info.effectId}")
            return false
        }
    }

    companion object {
        internal const val LOG_TAG = "OfpVideoEffectEngine"
        /**
         * Key under which createContextIfNeeded and setPerformanceHandler both post
         * checkNeedOfpStatisticCallback.
         */
        const val CHECK_STATISTIC_CB_KEY = "checkNeedOfpStatisticCallback"

        /**
         * Pass-through shader for GL_TEXTURE_EXTERNAL_OES input: it samples uTexture0 at vTexCoord
         * and writes the color unchanged.
         */
        const val FILTER_EXTERNAL_FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nvarying vec2 vTexCoord;\nuniform samplerExternalOES uTexture0;\n\nvoid main()\n{\nvec4 color = texture2D(uTexture0, vTexCoord);\n   gl_FragColor = color; //vec4(color.y, color.y, color.y, 1.0);\n}"
        /**
         * The same pass-through for ordinary 2D textures, used whenever the input target is not
         * external OES.
         */
        const val FILTER_NORMAL_FRAGMENT_SHADER =
            "precision mediump float;\nvarying vec2 vTexCoord;\nuniform sampler2D uTexture0;\n\nvoid main()\n{\n   vec4 color = texture2D(uTexture0, vTexCoord);\n   gl_FragColor = color; //vec4(color.y, color.y, color.y, 1.0);\n}"
    }
}
