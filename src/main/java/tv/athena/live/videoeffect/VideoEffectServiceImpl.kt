/*
 * Ties the effect service to one video-effect engine created in init, hands that engine to renders
 * and identifiers made on request, and keeps a separate player engine for player textures. init
 * must run first: until it does, every factory and getter returns null and every setter does
 * nothing. A preview callback added in init calls registerGlData on preview start, which passes
 * the engine to the adapter. destroy undoes this: it releases the engine, clears the shared
 * preview state and caches, and removes the service from the registry. Identifiers and compat
 * objects are cached per instance and dropped in destroy, so a later init gets fresh ones.
 */
package tv.athena.live.videoeffect

import android.util.Size

import com.orangefilterpub.OrangeFilter

import tv.athena.annotation.ServiceRegister
import tv.athena.live.videoeffect.api.CLOCKWISE_ANGLE
import tv.athena.live.videoeffect.api.FaceDetectionThreadMode
import tv.athena.live.videoeffect.api.IEffectCompat
import unnamed.LogDelegate
import tv.athena.live.videoeffect.api.IPerformanceEventHandler
import tv.athena.live.videoeffect.api.IPlayerTextureListener
import tv.athena.live.videoeffect.api.IVideoEffectFrameTimingProvider
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.videoeffect.api.adapter.ThunderEventCallback
import tv.athena.live.videoeffect.api.callback.OnTextureScreenShotCallback
import tv.athena.live.videoeffect.api.greenmatting.IGreenMattingKeyingApi
import tv.athena.live.videoeffect.api.identifier.custom.ICustomOriginIdentifier
import tv.athena.live.videoeffect.api.identifier.face.FaceIdentifierImpl
import tv.athena.live.videoeffect.api.identifier.face.IFaceIdentifier
import tv.athena.live.videoeffect.api.identifier.gesture.IGestureIdentifier
import tv.athena.live.videoeffect.api.identifier.light.ILightIdentifier
import tv.athena.live.videoeffect.api.identifier.light.LightIdentifierImpl
import tv.athena.live.videoeffect.api.identifier.negative.INegativeFeedbackIdentifier
import tv.athena.live.videoeffect.api.identifier.negative.NegativeFeedbackIdentifierImpl
import tv.athena.live.videoeffect.api.identifier.things.IThingsIdentifier
import tv.athena.live.videoeffect.api.render.IDynamicStickerRender
import tv.athena.live.videoeffect.api.render.IIntelligentShapingRender
import tv.athena.live.videoeffect.api.render.IMultiTextStickerRenderV2
import tv.athena.live.videoeffect.api.render.IMultiVideoEffectRender
import tv.athena.live.videoeffect.api.render.ITextStickerRender
import tv.athena.live.videoeffect.api.render.IVideoEffectRender
import tv.athena.live.videoeffect.api.render.MultiTextStickerRenderImplV2
import tv.athena.live.videoeffect.api.render.MultiVideoEffectRenderImpl
import tv.athena.live.videoeffect.engine.OfpPlayerEffectEngine
import tv.athena.live.videoeffect.engine.OfpVideoEffectEngine
import tv.athena.live.videoeffect.engine.OrientationTracker

import unnamed.AbstractCodec
import unnamed.CustomOriginIdentifierImpl
import unnamed.DynamicStickerRenderImpl
import unnamed.EffectUtil
import unnamed.EffectCompatImpl
import unnamed.EffectFile
import unnamed.EffectFileHelper
import unnamed.EffectInitParam
import unnamed.EngineState
import unnamed.GestureIdentifierImpl
import unnamed.GreenMattingKeyingImpl
import unnamed.Initializable
import unnamed.Logs
import unnamed.PerformanceConfig
import unnamed.PlayerEffectInitParam
import unnamed.RenderEffectImpl
import unnamed.ConcurrentMapRegistry
import unnamed.ShapingRender
import unnamed.TextStickerRenderImpl
import unnamed.ThingsIdentifierImpl
import unnamed.ThunderPreviewState
import unnamed.VideoEffectProducer
import unnamed.safeLet

/**
 * Implementation of [IVideoEffectService].
 */
@ServiceRegister(serviceInterface = IVideoEffectService::class)
class VideoEffectServiceImpl : IVideoEffectService, IVideoEffectFrameTimingProvider {

  /**
   * Set on preview start and cleared on stop and in destroy; it is only read to choose the log
   * branch in onStartPreview.
   */
  private var isVideoPreview = false
  /**
   * Volatile, so a null written by destroy or an engine written by init is seen by other threads;
   * each factory reads it once through let, so one call keeps the same engine throughout.
   */
  @Volatile
  private var mVideoEffectEngine: VideoEffectProducer? = null
  /**
   * Taken from the init param; it receives the engine in registerGlData and null in
   * unRegisterGlData.
   */
  private var mThunderEngineAdapter: AbstractCodec? = null
  /**
   * Created once by initPlayerEngine and never cleared here, so it outlives destroy.
   */
  private var mPlayerEffectEngine: OfpPlayerEffectEngine? = null

  /**
   * These hold wrappers around the current engine, built lazily. Each getter builds one on its
   * first call and returns that same object until destroy sets the field to null.
   */
  private var mEffectCompat: IEffectCompat? = null
  private var mGreenMattingKeyingApi: IGreenMattingKeyingApi? = null
  private var mFaceIdentifier: IFaceIdentifier? = null
  private var mLightIdentifier: ILightIdentifier? = null
  private var mThingsIdentifier: IThingsIdentifier? = null
  private var mGestureIdentifier: IGestureIdentifier? = null
  private var mCustomOriginIdentifier: ICustomOriginIdentifier? = null
  private var mNegativeFeedbackIdentifier: INegativeFeedbackIdentifier? = null

  companion object {
    const val TAG = "VideoEffectServiceImpl"
  }



  /**
   * Added to ThunderPreviewState.callbacks in init and removed only when destroy clears that list.
   */
  private val mOnVideoPreviewCallback = object : ThunderEventCallback {
    override fun onStartPreview() {
      Logs.Logger2.info(TAG, "~~~~~~~~~~~~~~~~~~~~~~~~~~ onStartPreview ~~~~~~~~~~~~~~~~~~~~~~~~~~ ")
      // Both branches call registerGlData, so a repeated start notice sends the engine to the
      // adapter again; only the log level differs.
      if (!isVideoPreview) {
        isVideoPreview = true
        registerGlData()
      } else {
        Logs.Logger2.error(TAG, "onStartPreview: ignore, has already notify preview")
        registerGlData()
      }
    }

    // Stopping does not unregister anything; only destroy calls unRegisterGlData.
    override fun onStopPreview() {
      Logs.Logger2.info(TAG, "~~~~~~~~~~~~~~~~~~~~~~~~~~ onStopPreview ~~~~~~~~~~~~~~~~~~~~~~~~~~")
      isVideoPreview = false
    }
  }



  /**
   * Shared by init and initPlayerEngine. initPlayerEngine passes null, and because Logs.effectLog
   * is global, that replaces any delegate set by init.
   */
  private fun initLog(effectLog: LogDelegate?) {
    Logs.effectLog = effectLog
    OrangeFilter.setLogLevel(7)
    // Routes native filter log messages into Logs at debug level through VideoEffectLogCallback.
    OrangeFilter.setLogCallback(VideoEffectLogCallback())
    Logs.Logger2.info(TAG, "initLog: version=2.2.31-yycam.10-video-source-pipeline, ofp_version=1.0")
  }

  private fun registerGlData() {
    // The block's parameters are non-null, so it runs only when both the engine and the adapter
    // are set; otherwise the elvis branch logs an error, for example when the init param carried
    // no adapter.
    safeLet(mVideoEffectEngine, mThunderEngineAdapter) { glContext: VideoEffectProducer, adapter: AbstractCodec ->
      Logs.Logger2.info(TAG, "registerGlData")
      // The engine is passed to start and then to stop, in that order; unRegisterGlData mirrors
      // this with null.
      adapter.start(glContext)
      adapter.stop(glContext)
    } ?: Logs.Logger2.error(TAG, "registerGlData: ignore")
  }

  /**
   * Called only from destroy, before the adapter field is cleared, so the adapter still exists to
   * receive null.
   */
  private fun unRegisterGlData() {
    mThunderEngineAdapter?.let {
      Logs.Logger2.info(TAG, "unRegisterGlData")
      it.start(null)
      it.stop(null)
    } ?: Logs.Logger2.error(TAG, "unRegisterGlData: ignore")
  }

  /**
   * Each create method builds a new render over the current engine on every call and returns null
   * before init or after destroy. Renders are neither cached nor released here.
   */
  override fun createDynamicStickerRender(renderName: String): IDynamicStickerRender? {
    return mVideoEffectEngine?.let { DynamicStickerRenderImpl(renderName, it) }
  }

  override fun createEffectRender(renderName: String): IVideoEffectRender? {
    return mVideoEffectEngine?.let { RenderEffectImpl(renderName, it) }
  }

  override fun createIntelligentShapingRender(renderName: String): IIntelligentShapingRender? {
    return mVideoEffectEngine?.let { ShapingRender(renderName, it) }
  }

  override fun createMultiEffectRender(renderName: String): IMultiVideoEffectRender? {
    return mVideoEffectEngine?.let { MultiVideoEffectRenderImpl(renderName, it) }
  }

  override fun createMultiTextEffectRenderV2(renderName: String): IMultiTextStickerRenderV2? {
    return mVideoEffectEngine?.let { MultiTextStickerRenderImplV2(renderName, it) }
  }

  override fun createTextEffectRender(renderName: String): ITextStickerRender? {
    return mVideoEffectEngine?.let { TextStickerRenderImpl(renderName, it) }
  }

  /**
   * Order matters here. unRegisterGlData needs the adapter, so it runs before
   * mThunderEngineAdapter is nulled, and the engine is released before its field is cleared.
   */
  override fun destroy() {
    Logs.Logger2.info(TAG, "destroy: ${this.hashCode()}")
    unRegisterGlData()
    isVideoPreview = false
    mFaceIdentifier = null
    mLightIdentifier = null
    mThingsIdentifier = null
    mGestureIdentifier = null
    mCustomOriginIdentifier = null
    mThunderEngineAdapter = null
    mNegativeFeedbackIdentifier = null
    mVideoEffectEngine?.let {
      it.release()
    }
    mVideoEffectEngine = null
    mEffectCompat = null
    mGreenMattingKeyingApi = null
    // The preview flag and callback list are global. Resetting them means a later init waits for a
    // fresh preview start instead of replaying the old one.
    ThunderPreviewState.isPreviewStarted = false
    ThunderPreviewState.callbacks.clear()
    // Empties the shared effect caches together with the engine teardown.
    EffectUtil.clearCache()
    (ConcurrentMapRegistry.serviceMap.remove(IVideoEffectService::class.java) as? Initializable)?.unInit()
  }

  /**
   * Returns null unless the engine is an OfpVideoEffectEngine with render stats; the safe cast
   * keeps other VideoEffectProducer types from throwing.
   */
  override fun frameTimingSnapshot(): EngineState? {
    return (mVideoEffectEngine as? OfpVideoEffectEngine)?.ofpRenderStats?.stateSnapshot()
  }

  override val captureSize: Size?
    get() {
    return mVideoEffectEngine?.getSize()
  }

  /**
   * The return inside let exits the function with the cached value. Without an engine, the let is
   * skipped and the function returns null.
   */
  override val customIdentifier: ICustomOriginIdentifier?
    get() {
    return mVideoEffectEngine?.let {
      if (mCustomOriginIdentifier == null) {
        mCustomOriginIdentifier = CustomOriginIdentifierImpl(it)
      }
      return mCustomOriginIdentifier
    }
  }

  override fun getEffectCompat(): IEffectCompat? {
    return mVideoEffectEngine?.let {
      if (mEffectCompat == null) {
        mEffectCompat = EffectCompatImpl(it)
      }
      return mEffectCompat
    }
  }

  override val faceIdentifier: IFaceIdentifier?
    get() {
    return mVideoEffectEngine?.let {
      if (mFaceIdentifier == null) {
        mFaceIdentifier = FaceIdentifierImpl(it)
      }
      return mFaceIdentifier
    }
  }

  override val gestureIdentifier: IGestureIdentifier?
    get() {
    return mVideoEffectEngine?.let {
      if (mGestureIdentifier == null) {
        mGestureIdentifier = GestureIdentifierImpl(it)
      }
      return mGestureIdentifier
    }
  }

  override val greenMattingKeyingApi: IGreenMattingKeyingApi?
    get() {
    return mVideoEffectEngine?.let {
      if (mGreenMattingKeyingApi == null) {
        mGreenMattingKeyingApi = GreenMattingKeyingImpl(it)
      }
      return mGreenMattingKeyingApi
    }
  }

  override fun getIPlayerTextureListener(): IPlayerTextureListener? {
    return mPlayerEffectEngine
  }

  override val lightIdentifier: ILightIdentifier?
    get() {
    return mVideoEffectEngine?.let {
      if (mLightIdentifier == null) {
        mLightIdentifier = LightIdentifierImpl(it)
      }
      return mLightIdentifier
    }
  }

  override fun getNegativeFeedbackIdentifier(): INegativeFeedbackIdentifier? {
    return mVideoEffectEngine?.let {
      if (mNegativeFeedbackIdentifier == null) {
        mNegativeFeedbackIdentifier = NegativeFeedbackIdentifierImpl(it)
      }
      return mNegativeFeedbackIdentifier
    }
  }

  /**
   * The angle comes from the global OrientationTracker, not from the engine. The check only yields null
   * when the engine, or its engine property, is absent.
   */
  override val rotateAngle: CLOCKWISE_ANGLE?
    get() {
    val videoEffectEngine = mVideoEffectEngine
    if (videoEffectEngine?.engine != null) {
      return OrientationTracker.currentAngle
    }
    return null
  }

  override fun getScreenShotFromTexture(callback: OnTextureScreenShotCallback?) {
    mVideoEffectEngine?.takeScreenShot(callback)
  }

  override fun getThingsIdentifier(): IThingsIdentifier? {
    return mVideoEffectEngine?.let {
      if (mThingsIdentifier == null) {
        mThingsIdentifier = ThingsIdentifierImpl(it)
      }
      return mThingsIdentifier
    }
  }

  /**
   * Logging is set up first so the param log line reaches the new delegate. The engine is built
   * with the param's detection mode before the preview callback is added, so registerGlData has an
   * engine when it runs.
   */
  override fun init(param: EffectInitParam) {
    initLog(param.logDelegate)
    Logs.Logger2.info(TAG, "init: @${hashCode()}: $param")
    mThunderEngineAdapter = param.thunderEngineAdapter
    mVideoEffectEngine = OfpVideoEffectEngine(param).also {
      it.setFaceDetectionThreadMode(param.detectionThreadMode)
    }
    ThunderPreviewState.callbacks.add(mOnVideoPreviewCallback)
    // Preview may already be running before this service was initialized
    if (ThunderPreviewState.isPreviewStarted) {
      // Replays the start notice so the adapter still receives the engine when preview began
      // before init.
      mOnVideoPreviewCallback.onStartPreview()
    }
  }

  /**
   * Only the first call creates the player engine. Later calls still log and reset the log
   * delegate to null, but keep the existing engine.
   */
  override fun initPlayerEngine(param: PlayerEffectInitParam) {
    Logs.Logger2.info(TAG, "initPlayerEngine $param")
    initLog(null)
    if (mPlayerEffectEngine == null) {
      mPlayerEffectEngine = OfpPlayerEffectEngine(param)
    }
  }

  /**
   * Maps onlyCopy directly to the engine's paused flag; without an engine the call is dropped.
   */
  override fun onlyCopyTexture(onlyCopy: Boolean) {
    Logs.Logger2.info(TAG, "onlyCopyTexture $onlyCopy")
    mVideoEffectEngine?.let { engine ->
      engine.setPaused(onlyCopy)
    }
  }

  /**
   * Lists the effects under effectPath. A non-null ovoId overwrites displayName on every entry, so
   * two listed files both get that id as their name. An empty list is returned unchanged.
   */
  override fun parseEffectConfig(effectPath: String, ovoId: String?): List<EffectFile> {
    val list = EffectFileHelper.listEffects(effectPath)
    Logs.Logger2.info(TAG, "parseEffectConfig: $effectPath, result=$list")
    ovoId?.let {
      for (effect in list) {
        effect.displayName = it
      }
    }
    return list
  }

  /**
   * Like the other setters below, this forwards only to a live engine and stores nothing. Calls
   * made before init or after destroy have no effect, and init does not replay them.
   */
  override fun setDetectionThreadMode(mode: FaceDetectionThreadMode) {
    Logs.Logger2.info(TAG, "setDetectionThreadMode: $mode")
    mVideoEffectEngine?.setFaceDetectionThreadMode(mode)
  }

  override fun setMirrorEnable(enable: Boolean) {
    mVideoEffectEngine?.setMirror(enable)
  }

  /**
   * The config goes to the engine's setListener; nothing is kept here.
   */
  override fun setPerformanceConfig(config: PerformanceConfig) {
    mVideoEffectEngine?.setListener(config)
  }

  override fun setPerformanceEventHandler(handler: IPerformanceEventHandler?) {
    mVideoEffectEngine?.setPerformanceHandler(handler)
  }

  override fun setVenusModelDir(dir: String) {
    mVideoEffectEngine?.setResourcePath(dir)
  }

  /**
   * Same listing as the two-argument overload, but the entries are not renamed.
   */
  override fun parseEffectConfig(effectPath: String): List<EffectFile> {
    val list = EffectFileHelper.listEffects(effectPath)
    Logs.Logger2.info(TAG, "parseEffectConfig: $effectPath, result=$list")
    return list
  }

}
