/*
 * The configuration the host hands to the beauty kit. It supplies identity and environment values,
 * UI switches, cache paths, and the provider objects for HTTP, image loading, downloads, web
 * loading, statistics and uploads.
 */
package tv.athena.live.beauty.core.api

import android.content.Context

import java.util.ArrayList

import tv.athena.live.api.IAthLiveRoom
import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.beauty.core.api.bean.BeautyEnv
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.api.bean.FuncModule

import unnamed.BeautyConfigBase
import unnamed.BeautyResourceAdapter

/**
 * Most members are read-only. The Boolean? and Int? members can return null as a third state
 * besides a set value.
 */
interface ILiveBeautyConfig {
    val context: Context

    val uid: Long?

    val venuesDirPath: String

    val bizAppId: String

    val authWebToken: String?

    val serviceType: String?

    val templateId: String?

    /**
     * 风格化美颜开关
     */
    val renderEffectEnable: Boolean

    val logDelegate: ILogDelegate?

    val hdid: String

    val vn2ABValue: Int

    val isDebuggable: Boolean

    val isDevelopingPackage: Boolean

    val bottomDialogAnimationStyle: Int

    val landscapeDialogAnimationStyle: Int

    val hostName: String

    // 是否禁用所有的美颜animationToast
    val disableAllToast: Boolean

    // 是否显示右下角的暂停美颜按钮
    val hasSwitchBtnShow: Boolean?

    // 是否隐藏obs视频信息
    val hideDebugView: Boolean

    val env: BeautyEnv

    val beautyMode: BeautyMode

    val language: String?

    val clientVersion: String

    /**
     * Declared var, the only member here that can be written as well as read.
     */
    var enableIntelligentShape: Boolean

    /**
     * Nullable, so a null answer is possible besides true and false.
     */
    val canUseGreenMatting: Boolean?

    val restoreLastEffectEnable: Boolean

    val effectCacheRootDirPath: String?

    val sentinelEffectCacheDirPath: String?

    val httpRequestProvider: IHttpRequestProvider?

    /**
     * The HTTP, image, download, web and statistics providers are non-null and must always be
     * given. The gallery picker, the interceptors and the image upload provider are nullable.
     */
    val imageLoadProvider: IImageLoadProvider?

    val fileDownloadProvider: IFileDownloadProvider?

    val webLoadProvider: IWebLoadProvider?

    val photoGalleryPickerProvider: IPhotoGalleryPickerProvider?

    val userConfigRestoreInterceptor: IUserConfigRestoreInterceptor?

    val panelItemClickInterceptor: IPanelItemClickInterceptor?

    val statisticsReportProvider: IStatisticsReportProvider

    /**
     * LiveBeautyKit takes its channel config from its own common data service, not from this
     * property.
     */
    val channelConfig: BeautyConfigBase?

    val liveRoom: IAthLiveRoom?

    val needModules: Array<FuncModule>

    /**
     * 是否强制显示智能引导 弹窗
     */
    val forceShowIntelligentGuideDialog: Boolean?


    val components: ArrayList<Class<*>>?

    val isSupportOvoSvc: Boolean

    val venusAssetsPath: String

    val resourceAdapter: BeautyResourceAdapter?

    val imageUploadProvider: IImageUploadProvider?

    /**
     * 是否隐藏美型组中部分美型项目item的itemId
     */
    val hiddenStyleUpTitle: Int?

    /**
     * 是否隐藏滤镜的标题
     */
    val hiddenFilterTitle: Int?

    /**
     * 是否隐藏美型右侧脸型名字
     */
    val hiddenTopicGroupName: Boolean?

    /**
     * 是否隐藏美型脸的项目名称
     */
    val hiddeFaceItemName: Boolean?

    /**
     * 是否显示中间头像区下标名称
     */
    val showMiddleFaceItemName: Boolean?

    /**
     * 是否本地保留用户某个场景下塞值的数据（适用于单个美颜，组合美颜，美型，营养妆，智能换装组件）
     * 需要在场景下将useLocalUserConfig更新为true
     */
    val useLocalUserConfig: Boolean?


    class LiveBeautyConfigMarker
}
