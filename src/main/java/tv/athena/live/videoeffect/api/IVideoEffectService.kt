/*
 * Declares the contract for a video effect service. It covers an init step, parsing effect config
 * paths into EffectFile lists, renderer factories keyed by name, getters for detection and keying
 * abilities, player-engine setup, capture orientation and size, and destroy. Every factory and
 * ability getter returns a nullable type, so callers handle a missing result.
 * IVideoEffectService$$AxisBinder maps the interface to VideoEffectServiceImpl.
 */
package tv.athena.live.videoeffect.api

import android.util.Size

import tv.athena.live.videoeffect.api.callback.OnTextureScreenShotCallback
import tv.athena.live.videoeffect.api.greenmatting.IGreenMattingKeyingApi
import tv.athena.live.videoeffect.api.identifier.custom.ICustomOriginIdentifier
import tv.athena.live.videoeffect.api.identifier.face.IFaceIdentifier
import tv.athena.live.videoeffect.api.identifier.gesture.IGestureIdentifier
import tv.athena.live.videoeffect.api.identifier.light.ILightIdentifier
import tv.athena.live.videoeffect.api.identifier.negative.INegativeFeedbackIdentifier
import tv.athena.live.videoeffect.api.identifier.things.IThingsIdentifier
import tv.athena.live.videoeffect.api.render.IDynamicStickerRender
import tv.athena.live.videoeffect.api.render.IIntelligentShapingRender
import tv.athena.live.videoeffect.api.render.IMultiTextStickerRenderV2
import tv.athena.live.videoeffect.api.render.IMultiVideoEffectRender
import tv.athena.live.videoeffect.api.render.ITextStickerRender
import tv.athena.live.videoeffect.api.render.IVideoEffectRender

import unnamed.EffectFile
import unnamed.EffectInitParam
import unnamed.PerformanceConfig
import unnamed.PlayerEffectInitParam

interface IVideoEffectService {

  /**
   * Takes the engine setup parameters; the player engine has its own setup step, initPlayerEngine,
   * with a separate parameter type.
   */
  fun init(initParams: EffectInitParam)

  fun onlyCopyTexture(onlyCopy: Boolean)

  fun getScreenShotFromTexture(callback: OnTextureScreenShotCallback?)

  /**
   * Two overloads: one also takes a nullable ovoId, the other only the path, and both return the
   * parsed EffectFile list.
   */
  fun parseEffectConfig(effectPath: String, ovoId: String?): List<EffectFile>

  fun parseEffectConfig(effectPath: String): List<EffectFile>

  fun setVenusModelDir(dir: String)

  /**
   * Each create method takes a renderName and returns a nullable renderer of its own interface
   * type.
   */
  fun createEffectRender(renderName: String): IVideoEffectRender?

  fun createTextEffectRender(renderName: String): ITextStickerRender?

  fun createMultiTextEffectRenderV2(renderName: String): IMultiTextStickerRenderV2?

  fun createMultiEffectRender(renderName: String): IMultiVideoEffectRender?

  fun createDynamicStickerRender(renderName: String): IDynamicStickerRender?

  fun setPerformanceEventHandler(handler: IPerformanceEventHandler?)

  fun destroy()

  fun setPerformanceConfig(config: PerformanceConfig)

  /** 获取绿幕抠像相关api */
  val greenMattingKeyingApi: IGreenMattingKeyingApi?

  /** 获取脸型相关的能力 */
  val faceIdentifier: IFaceIdentifier?

  /** 获取亮度相关的能力 */
  val lightIdentifier: ILightIdentifier?

  /** 获取手势相关的能力 */
  val gestureIdentifier: IGestureIdentifier?

  /** 获取负反馈相关的能力 */
  fun getNegativeFeedbackIdentifier(): INegativeFeedbackIdentifier?

  /** 获取物体识别相关的能力 */
  fun getThingsIdentifier(): IThingsIdentifier?

  /** 获取自定义识别相关的能力 */
  val customIdentifier: ICustomOriginIdentifier?

  /** 获取效果兼容相关的能力 */
  fun getEffectCompat(): IEffectCompat?

  /** 初始化player引擎的步骤 */
  fun initPlayerEngine(initParams: PlayerEffectInitParam)

  fun getIPlayerTextureListener(): IPlayerTextureListener?

  fun createIntelligentShapingRender(renderName: String): IIntelligentShapingRender?

  fun setMirrorEnable(enable: Boolean)

  /**
   * Both are read-only and nullable, so an angle or capture size may be absent.
   */
  val rotateAngle: CLOCKWISE_ANGLE?

  val captureSize: Size?

  fun setDetectionThreadMode(mode: FaceDetectionThreadMode)

  /**
   * Empty, but it lets extension functions be called as IVideoEffectService.name().
   */
  companion object
}
