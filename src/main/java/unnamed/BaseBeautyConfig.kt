/*
 * Supplies default values for ILiveBeautyConfig so that a subclass only has to provide the rest,
 * such as the context and hostName values that toString reads. Final members fix their defaults
 * for every subclass, while open ones can be overridden. toString gathers both kinds into one
 * summary string.
 */
package unnamed

import tv.athena.live.beauty.component.beauty.BeautyComponent
import tv.athena.live.beauty.component.effect.EffectComponent
import tv.athena.live.beauty.component.focus.FocusComponent
import tv.athena.live.beauty.component.gesture.GestureComponent
import tv.athena.live.beauty.component.history.HistoryComponent
import tv.athena.live.beauty.component.light.LightComponent
import tv.athena.live.beauty.component.matting.MattingComponent
import tv.athena.live.beauty.component.negative.NegativeComponent
import tv.athena.live.beauty.component.sticker.StickerComponent
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.api.IPanelItemClickInterceptor
import tv.athena.live.beauty.core.api.IPhotoGalleryPickerProvider
import tv.athena.live.beauty.core.api.IUserConfigRestoreInterceptor
import tv.athena.live.beauty.core.api.bean.FuncModule

abstract class BaseBeautyConfig : ILiveBeautyConfig {
    /**
     * Every registered (@ComponentRegister) beauty component, in panel order; a subclass can
     * override it or change this mutable list.
     */
    override val components: ArrayList<Class<*>> = arrayListOf(
        BeautyComponent::class.java, EffectComponent::class.java, GestureComponent::class.java,
        MattingComponent::class.java, StickerComponent::class.java, FocusComponent::class.java,
        LightComponent::class.java, HistoryComponent::class.java, NegativeComponent::class.java
    )

    override val language: String? = null

    override val templateId: String? = null


    /**
     * Final: subclasses cannot change these defaults, so the toast, cache path, adapter and
     * channel settings stay off or null.
     */
    final override val disableAllToast: Boolean = false

    final override val effectCacheRootDirPath: String? = null

    final override val sentinelEffectCacheDirPath: String? = null

    final override val resourceAdapter: BeautyResourceAdapter? = null

    /**
     * The getter builds a new array on every read, so changing a returned array does not affect
     * later reads; the list is fixed at six modules.
     */
    final override val needModules: Array<FuncModule>
        get() = arrayOf(
            FuncModule.a,
            FuncModule.b,
            FuncModule.c,
            FuncModule.g,
            FuncModule.d_2,
            FuncModule.e
        )

    override val photoGalleryPickerProvider: IPhotoGalleryPickerProvider? = null

    private val supportsOvoSvc : Boolean = true

    /**
     * Reads a private constant, so it is always true unless a subclass overrides this property.
     */
    override val isSupportOvoSvc: Boolean
        get() = supportsOvoSvc

    override val panelItemClickInterceptor: IPanelItemClickInterceptor? = null

    final override val channelConfig: BeautyConfigBase? = null

    private val hasSwitchBtn : Boolean ?= true

    override val hasSwitchBtnShow: Boolean ?
        get() = hasSwitchBtn

    override val showMiddleFaceItemName: Boolean ?= false

    override val hiddeFaceItemName : Boolean ?= false
    override val hiddenFilterTitle : Int ?= 0
    override val hiddenStyleUpTitle : Int ?= 0

    override val hiddenTopicGroupName : Boolean ?= false
    override val canUseGreenMatting: Boolean ? = false

    override val userConfigRestoreInterceptor: IUserConfigRestoreInterceptor? = null

    override val forceShowIntelligentGuideDialog: Boolean? = false
    /**
     * The only var here; it can be changed after construction but not overridden.
     */
    final override var enableIntelligentShape: Boolean = true

    /**
     * Final getter, so it is always true.
     */
    final override val hideDebugView: Boolean
        get() = true

    final override val serviceType: String? = null

    override val authWebToken: String? = null

    final override fun toString(): String {
        // needModules is printed with contentToString so its entries appear instead of an array
        // identity, and components are listed by canonical class name.
        return "AbsLiveBeautyConfig(context=$context, hostName='$hostName',beautyMode=$beautyMode, language=$language, venusAssetsPath='$venusAssetsPath', " +
                "venuesDirPath='$venuesDirPath', hdid='$hdid', uid=$uid, liveRoom=$liveRoom, "+
                "isDebuggable=$isDebuggable, isDevelopingPackage=$isDevelopingPackage," +
                " env=$env, clientVersion='$clientVersion', renderEffectEnable=$renderEffectEnable, restoreLastEffectEnable=$restoreLastEffectEnable, "+
                "logDelegate=$logDelegate, bottomDialogAnimationStyle=$bottomDialogAnimationStyle, " +
                "landscapeDialogAnimationStyle=$landscapeDialogAnimationStyle, vn2ABValue=$vn2ABValue, "+
                "effectCacheRootDirPath=$effectCacheRootDirPath, sentinelEffectCacheDirPath=$sentinelEffectCacheDirPath, "+
                "resourceAdapter=$resourceAdapter, needModules=${needModules.contentToString()}, components:${components?.map { it.canonicalName }}, "+
                "templateId=$templateId, hideDebugView=$hideDebugView, canUseGreenMatting=$canUseGreenMatting)"
    }

}
