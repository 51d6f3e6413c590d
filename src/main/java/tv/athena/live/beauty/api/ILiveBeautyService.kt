/*
 * Defines the public API of the beauty and makeup service that LiveBeautyServiceFactory builds
 * from an ILiveBeautyConfig. Current state is exposed through StateFlow properties, which always
 * hold a value and hand the latest one to new collectors, while notices such as modify types
 * arrive through shared flows. Callers feed in runtime conditions such as orientation, link-mic
 * state, video count and uid, attach overlay layers by passing a host ViewGroup and
 * FragmentManager, run suspend readiness checks, and fetch component APIs by interface class.
 * singletonOnStart and singletonOnDestroy bracket the main live process, and many older entry
 * points are deprecated in favour of component APIs or config.
 */
package tv.athena.live.beauty.api

import android.graphics.RectF
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.beauty.bean.ModifyType
import tv.athena.live.beauty.core.api.IEffectApplyStatisticsCallback
import tv.athena.live.beauty.core.api.IEffectResourceLoadResultCallback
import tv.athena.live.beauty.core.api.ILiveBeautyEventHandler
import tv.athena.live.beauty.core.api.bean.BeautyDataCheckType
import tv.athena.live.beauty.core.api.bean.BeautyDataReadyState
import tv.athena.live.beauty.core.api.bean.CheckEffectResType
import tv.athena.live.beauty.core.api.bean.EffectType
import tv.athena.live.beauty.ui.api.IExternalEffectHandler
import tv.athena.live.beauty.ui.api.ILightDetectionApi
import tv.athena.live.beauty.ui.api.ILiveBeautyPanelApi
import tv.athena.live.beauty.ui.api.ITouchEventDelegate
import tv.athena.live.videoeffect.api.IVideoEffectService

import unnamed.BeautyConfigBase
import unnamed.BeautyEventHandler
import unnamed.EntryBubbleInfo
import unnamed.EntryInfo
import unnamed.OldDataMigrationProvider
import unnamed.SBInfo
import unnamed.VideoSizeAndStickerPositions

/**
 * 美妆功能对外API接口.
 */
interface ILiveBeautyService {

    /**
     * The companion declares nothing, but because it exists, extension members can be declared on
     * ILiveBeautyService.Companion and called through the interface name.
     */
    companion object {

    }

    /** 动效配置状态Flow，true表示配置成功，false表示配置失败. */
    fun getEffectConfigStatus(): StateFlow<Boolean>

    /** 用户道具配置状态Flow，true表示静态融为中已加载数据（包含本地及拉取） */
    fun isUserConfigReady(): StateFlow<Boolean>

    /**
     * if params changed , must listen this
     */
    fun isAllComponentUserConfigUpdated(): SharedFlow<Long>

    /**
     * export user config
     */
    fun exportUserConfig(): String

    /**
     * 更新用户配置，synchronousToServer 表示是否同步到服务端
     */
    fun updateUserConfig(config: String, synchronousToServer: Boolean): Int

    /** 动效实时配置flow，当美妆、贴纸、手势、手势贴纸的配置刷新时触发，主播预览界面或pk界面会监听该数据，并刷新美妆或贴纸的配置 */
    val beautyModifyStatus: MutableSharedFlow<ModifyType>

    /**
     * Holds the current EntryInfo for the panel entry; as a StateFlow it always has a value and
     * drops updates equal to the current one, so collectors see only real changes.
     */
    fun getPanelEntryStateFlow(): StateFlow<EntryInfo>

    /**
     * Follows the same StateFlow rules for the preview entry bubble: a late collector gets the
     * latest EntryBubbleInfo at once, and setting an equal value emits nothing.
     */
    fun getPreviewEntryBubbleStateFlow(): StateFlow<EntryBubbleInfo>

    /**
     * 美妆预览界面编辑组件api
     */
    fun getLiveBeautyPanelApi(): ILiveBeautyPanelApi

    /**
     * Sticker positions paired with the video size they refer to; the element type is non-null, so
     * this flow always carries a usable value, unlike localStickerPositions below.
     */
    fun getStickerPositions(): StateFlow<VideoSizeAndStickerPositions?>

    /**
     * The element type is nullable, so null is a legal current value, and collectors must handle
     * it before reading sizes or positions.
     */
    fun getLocalStickerPositions(): StateFlow<VideoSizeAndStickerPositions?>
    /**
     * Deprecated; the message points callers to the handler from IEffectComponentApi's
     * getExternalEffectHandler, and the property itself may be null.
     */
    @Deprecated(message = "请用IEffectComponentApi::class.java?.getExternalEffectHandler()")
    fun getExternalEffectHandler(): IExternalEffectHandler?

    /** 视频效果处理能力相关Api接口集合. */
    fun getVideoEffectService(): IVideoEffectService?

    fun getLightDetectionApi(): ILightDetectionApi?

    fun isBeautyClose(): Boolean

    /**
     * 风格妆是否在黑名单中
     */
    fun isStylishMakeUpInBlackList(): Boolean

    /**
     * 屏幕方向
     */
    fun setScreenLandScape(isLandScape: Boolean)

    /**
     * last expose update.
     */
    fun updateLastExpose(lastExpose: Float)

    /**
     * 确认上次滤镜数据已导入
     */
    fun confirmLastStick(confirm: Boolean)

    /**
     * debug live
     */
    fun debugLive(isLive: Boolean)

    /**
     * debug pk
     */
    fun debugPk(isPk: Boolean)

    /**
     * 判断纹理美妆是否可用，是否需要弹框提示
     *
     * @return 0 可用，-1 不可用，-2 需要提示
     */
    suspend fun checkBeautyReadyState(fragmentManager: FragmentManager): Int

    /**
     * 异步重新查询道具和特效资源是否准备好，如果符合弹窗提示条件，会弹窗
     */
    suspend fun reloadEffectResource(): BeautyDataReadyState.BeautyDataReadyResult

    /**
     * 视频源数量通知，如果多于1个视频源则屏蔽相机切换功能
     */
    fun notifyVideoCount(videoCount : Int)

    /**
     * 是否触发了智能美型
     */
    fun enableIntelligentShape(enable:Boolean)
    /**
     * set event handler.
     */
    fun setLiveBeautyEventHandler(handler: ILiveBeautyEventHandler?)
    /**
     * set event handler.
     */
    fun setLiveBeautyEventHandler(handler: BeautyEventHandler?)

    /**
     * enable effect load result callback.
     */
    fun setEffectResourceLoadResultCallback(callback: IEffectResourceLoadResultCallback)

    /**
     * 视频预览界面编辑层（独立组件，不依赖美萌模块）
     *
     * @param layout 编辑层容器view，由外部传入
     * @param fragmentManager fragmentManager
     * @param touchEventDelegate editLayout触摸事件委托
     * @param allowTouchArea 触摸区域
     * @param lifecycle 编辑层的宿主生命周期
     * @return 返回创建好的子view
     */
    fun setPreviewEditLayout(lifecycle: Lifecycle, layout: ViewGroup, fragmentManager: FragmentManager, touchEventDelegate: ITouchEventDelegate?, allowTouchArea: RectF?): FrameLayout

    /**
     * start main live process.
     */
    fun singletonOnStart()

    /**
     * stop main live process.
     */
    fun singletonOnDestroy()

    /**
     * Deprecated in favour of setChannelConfig, which is itself deprecated in favour of
     * ILiveBeautyConfig.channelConfig, so the chain ends at the config object passed to the
     * factory.
     */
    @Deprecated(message = "use setChannelConfig")
    fun setSpecialBehaviorControlInfo(info: SBInfo)

    /**
     * 设置改变渠道配置
     */
    @Deprecated(message = "通过ILiveBeautyConfig.channelConfig来配置")
    fun setChannelConfig(channelConfig: BeautyConfigBase)

    /**
     * 美萌暂停时调用
     */
    fun destroy()

    /**
     * 屏幕带高宽比的取色图层（独立组件，不依赖美萌模块）
     *
     * @param layout 编辑层容器view，由外部传入
     * @param fragmentManager fragmentManager
     */
    fun setTakeColorLayout(layout: ViewGroup, fragmentManager: FragmentManager)

    /**
     * 贴纸效果编辑层
     *
     * @param layout 编辑层容器view，由外部传入
     * @param fragmentManager fragmentManager
     */
    @Deprecated(message = "废弃了，请用IStickerComponentApi.setEffectEditLayout")
    fun setEffectEditLayout(layout: ViewGroup, fragmentManager: FragmentManager)

    /**
     * 设置美萌的UID。
     */
    fun updateUid(uid: Long?)

    /**
     * 检查道具和特效资源是否准备好，如果符合弹窗提示条件，会弹窗
     */
    @Deprecated(message = "use checkBeautyReadyState")
    fun checkEffectResourceReady(checkEffectResType: CheckEffectResType): Boolean

    /**
     * 检查道具和特效资源是否准备好，如果符合弹窗提示条件，会弹窗
     */
    @Deprecated(message = "use checkBeautyReadyState")
    fun checkEffectResourceReadyState(beautyDataCheckType: BeautyDataCheckType): BeautyDataReadyState


    /**
     * 暴露允许用户弹窗的节点，通常是美萌弹框
     */
    fun noticeAllowBeautyPreviewDialog()

    /**
     * 暴露允许用户弹窗的节点（传入美萌外部弹框的fragmentManager和协程作用域）
     */
    fun noticeAllowBeautyPreviewDialog(fragmentManager: FragmentManager, lifecycleCoroutineScope: LifecycleCoroutineScope)

    /**
     * 编辑层容器view的方位参照UI操作区，而不是美萌组件创建后直接添加在view上
     * 编辑层操作UI允许跳出facePoint构成的圆框，根据美萌的体验观察推荐设置bottomMargin值为200px
     *
     * @param layout 编辑层容器view，由外部传入
     * @param fragmentManager fragmentManager
     * @param touchEventDelegate editLayout触摸事件委托
     * @param allowTouchArea 触摸区域
     */
    @Deprecated(message = "换成带有Lifecycle参数的")
    fun setPreviewEditLayout(layout: ViewGroup, fragmentManager: FragmentManager, touchEventDelegate: ITouchEventDelegate?, allowTouchArea: RectF?)

    /**
     * 设置是否在连麦状态
     */
    fun setLinkMicState(isLinkMic: Boolean)

    /**
     * 设置动效应用监听回调（一般用于数据统计）
     */
    fun setEffectApplyStatisticsCallback(callback: IEffectApplyStatisticsCallback?)

    /**
     * 批量置灰/恢复效果（加载失败、无权限、无需求所有页签）
     * @param effectType 效果类型
     * @param holdOn 挂起/恢复
     * @param reason 置灰/恢复理由
     */
    @Deprecated("请使用各个组件的api去控制挂起")
    fun setEffectHoldOn(effectType: EffectType, holdOn: Boolean, reason: String?)

    /**
     * 设置旧的道具贴纸面板数据迁移Provider，由调用方提供V2贴纸面板接口获取数据，美妆SDK提供参数
     */
    fun setOldDataMigrationProvider(provider: OldDataMigrationProvider)

    /**
     * debug相关
     * 关闭相机的对焦功能
     */
    @Deprecated("请用IFocusComponentApi::class.java?.setCameraFocusFuncForbid()")
    fun setCameraFocusFuncForbid(isForbid : Boolean)

    /**
     * 获取美萌的组件BeautyComponentApi
     * 供外部调用，包括：获取组件的信息、设置和更新UserConfig等
     */
    fun <T : IComponentApi> getBeautyComponentApi(apiClass: Class<T>?): T?

    /**
     * 视频预览界面冲突编辑层（独立组件，不依赖美萌模块）
     *
     * @param layout 编辑层容器view，由外部传入
     * @param fragmentManager fragmentManager
     * @param touchEventDelegate editLayout触摸事件委托
     * @param allowTouchArea 触摸区域
     * @param lifecycle 编辑层的宿主生命周期
     * @return 返回创建好的子view
     */
    fun setConflictPreviewEditLayout(lifecycle: Lifecycle, layout: ViewGroup, fragmentManager: FragmentManager, touchEventDelegate: ITouchEventDelegate?, allowTouchArea: RectF?): FrameLayout
}
