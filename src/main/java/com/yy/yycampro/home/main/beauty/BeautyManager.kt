/*
 * Connects the app to the live beauty SDK and forwards app calls to the service it creates.
 * initBeautyService builds a BeautyServiceConfig, hands it to the service factory, attaches the
 * channel config, and only then sets hasInitBeautyService. noticeBizGuideFinish and
 * showBeautyPanel check that flag, so initBeautyService must run first. The other forwarding
 * methods quietly do nothing while the service is still null. The config keeps a reference back to
 * this manager: it reads the uid from it and routes gallery-picker results into
 * processSelectedImages, which resolves, checks and emits each picked image on a background scope.
 */
package com.yy.yycampro.home.main.beauty

import android.content.Context
import android.net.Uri
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleCoroutineScope
import com.hydra.Hydra
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.yycampro.baselib.api.login.ILoginService
import com.yy.yycampro.baselib.utils.LanguageUtil
import com.yy.yycampro.baselib.utils.ext.showToast
import com.yy.yycampro.home.main.HomeActivity
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.component.beauty.BeautyComponent
import tv.athena.live.beauty.component.effect.EffectComponent
import tv.athena.live.beauty.component.focus.FocusComponent
import tv.athena.live.beauty.component.gesture.GestureComponent
import tv.athena.live.beauty.component.history.HistoryComponent
import tv.athena.live.beauty.component.matting.MattingComponent
import tv.athena.live.api.IAthLiveRoom
import tv.athena.live.beauty.api.ILiveBeautyService
import tv.athena.live.beauty.api.ILiveBeautyServiceFactory
import tv.athena.live.beauty.component.beauty.api.IBeautyComponentApi
import tv.athena.live.beauty.core.api.IFileDownloadProvider
import tv.athena.live.beauty.core.api.IHttpRequestProvider
import tv.athena.live.beauty.core.api.IImageLoadProvider
import tv.athena.live.beauty.core.api.IImageUploadProvider
import tv.athena.live.beauty.core.api.ILogDelegate
import tv.athena.live.beauty.core.api.IMediaFileChecker
import tv.athena.live.beauty.core.api.IPanelItemClickInterceptor
import tv.athena.live.beauty.core.api.IPhotoGalleryPickerProvider
import tv.athena.live.beauty.core.api.IStatisticsReportProvider
import tv.athena.live.beauty.core.api.IUserConfigRestoreInterceptor
import tv.athena.live.beauty.core.api.IWebLoadProvider
import tv.athena.live.beauty.core.api.bean.BeautyEnv
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.ui.api.ILiveBeautyPanelApi
import tv.athena.live.videoeffect.api.IVideoEffectService
import unnamed.AppContextHolder
import unnamed.AxisCenter
import unnamed.BaseBeautyConfig
import unnamed.BaseChannelConfig
import unnamed.EnvManager
import unnamed.BeautyTestServiceV2
import unnamed.LocaleSetter
import unnamed.PanelShowParams
import unnamed.ServiceProvider2
import unnamed.EmptyStatisticsReportProvider
import unnamed.UriFileResolver
import unnamed.UserConfigRestoreInterceptor
import unnamed.VersionUtils
import unnamed.VipPanelItemInterceptor
import unnamed.getLocalizedString

/**
 * Registered against IBeautyManager through the annotation. The uid, the service instance and the
 * init flag held here are shared by every method below.
 */
@ServiceRegister(serviceInterface = IBeautyManager::class)
class BeautyManager : IBeautyManager {

    val TAG = "BeautyManager"

    /**
     * OVO H5地址
     */
    private fun getOvoUrl(): String {
        EnvManager.isDevEnv()
        // BeautyServiceConfig.getEnv passes this as the first argument of BeautyEnv.ProductEnv,
        // with getVerificationUrl as the second.
        return "https://beauty-web.example"
    }

    /**
     * 认证H5地址
     */
    private fun getVerificationUrl(): String {
        EnvManager.isDevEnv()
        return "https://beauty-verification.example"
    }

    /**
     * Written by initBeautyService before the config is built. BeautyServiceConfig.getUid reads
     * this field on every call instead of keeping its own copy. updateUid forwards a new uid to
     * the service without writing this field.
     */
    private var mUid: Long? = null
    /**
     * Null until initBeautyService runs. Every forwarding method calls it through ?. so a call
     * made before init does nothing.
     */
    var mILiveBeautyService: ILiveBeautyService? = null
    /**
     * Set to true only as the last step of initBeautyService. Panel display and the biz-guide
     * notice are skipped while it is false.
     */
    private var hasInitBeautyService = false

    /**
     * Runs one IO coroutine on mScope that walks the URIs in order. Each URI is resolved to a
     * file, checked by param.fileChecker, and then either emitted or reported with a toast. A
     * failure on one URI is logged and the loop moves on to the next.
     */
    fun processSelectedImages(
        activity: HomeActivity,
        urls: List<Uri>,
        param: IPhotoGalleryPickerProvider.GalleryIntentParam
    ) {
        // Taken before launching, so the background work holds the application context rather than
        // the activity.
        val context = activity.applicationContext
        mScope.launch(Dispatchers.IO) {
            val picked = arrayListOf<String>()
            urls.forEach { uri ->
                try {
                    // A URI that cannot be resolved gives a null path, which the empty check below
                    // turns into a skip.
                    val filePath = UriFileResolver.resolve(context, uri)?.absolutePath
                    KLog.i(TAG, "Processing URI: $uri")
                    KLog.i(TAG, "Selected image path: $filePath")
                    if (filePath.isNullOrEmpty()) {
                        KLog.e(TAG, "Failed to get valid file path for URI: $uri")
                        // Leaves only this iteration, so the remaining URIs are still processed.
                        return@forEach
                    }
                    try {
                        val checkResult: IMediaFileChecker.CheckResult? = param.fileChecker?.check(filePath)
                        // A result passes only when its code is 0; any other code goes to the
                        // toast branch.
                        if (checkResult == null || checkResult.code == 0) {
                            // Each passing file is collected, and all of them are emitted together
                            // as one list after the loop.
                            picked.add(filePath)
                            KLog.i(TAG, "Successfully processed image: $filePath")
                        } else {
                            // The toast is shown on the main thread, and the IO loop waits for it
                            // before handling the next URI.
                            withContext(Dispatchers.Main) {
                                // 校验失败时提示，无错误信息则使用默认文案资源
                                val errorMsg = checkResult!!.msg ?: getLocalizedString(2131886540, this)
                                showToast(errorMsg, false)
                            }
                        }
                    } catch (e: Exception) {
                        // Catches errors from the check and emit steps; the outer catch below
                        // covers errors from resolving the URI.
                        KLog.e(TAG, "Error checking file: $filePath", e)
                    }
                } catch (e: Exception) {
                    KLog.e(TAG, "Error processing URI: $uri", e)
                }
            }
            if (picked.isNotEmpty()) {
                @Suppress("UNCHECKED_CAST")
                (param.resultFlow as MutableStateFlow<Any?>).tryEmit(picked)
            }
        }
    }

    /**
     * The SupervisorJob stops one failed launch from cancelling the scope, so later calls to
     * processSelectedImages still run.
     */
    private val mScope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    private var hydraState: Hydra.State = Hydra.getState()

    /**
     * A single instance, passed to the service during initBeautyService.
     */
    private val awaitBizGuideChannelConfig = AwaitBizGuideConfig()

    /**
     * If the service is null, isBeautyHasClose falls back to false, so onlyCopyTexture is still
     * called. The video effect call is skipped only when an existing service reports that beauty
     * is closed.
     */
    override fun clearBeauty(isClear: Boolean) {
        val isBeautyHasClose = mILiveBeautyService?.isBeautyClose() ?: false
        if (!isBeautyHasClose) {
            AxisCenter.serviceLookup.getService(IVideoEffectService::class.java)?.onlyCopyTexture(isClear)
        }
        KLog.i(TAG, "clearBeauty $isClear, isBeautyHasClose = $isBeautyHasClose")
    }

    override val beautyService: ILiveBeautyService?
        get() = mILiveBeautyService

    override fun getBeautyTestServiceV2(): BeautyTestServiceV2? {
        return AxisCenter.serviceLookup.getService(BeautyTestServiceV2::class.java)
    }

    /**
     * Sets the locale to Simplified Chinese, creates the service from the config, attaches the
     * channel config, and logs the settings. The flag is set last, so the gated methods never see
     * a half-built service. The !! requires an ILiveBeautyServiceFactory to be registered in the
     * service lookup.
     */
    override fun initBeautyService(uid: Long?, context: Context, userLocalConfig: Boolean) {
        // Must come before the config is built, because the config reads this field back through
        // getUid.
        mUid = uid
        LocaleSetter.setLocale(context, Locale.SIMPLIFIED_CHINESE)
        val beautyServiceConfig = BeautyServiceConfig(context, this, userLocalConfig)
        mILiveBeautyService = AxisCenter.serviceLookup.getService(ILiveBeautyServiceFactory::class.java)!!
            .createLiveBeautyService(beautyServiceConfig)
        mILiveBeautyService?.setChannelConfig(awaitBizGuideChannelConfig)
        EnvManager.isTestEnv()
        val language = LanguageUtil.getLanguageCode()
        // The hdid and token fetched here are used only for the log line; the config fetches its
        // own copies when it is constructed.
        val hdid = HiidoSDK.instance().getHdidSync(context)
        val token = AxisCenter.serviceLookup.getService(ILoginService::class.java)?.getWebToken()
        // 日志中不输出token明文
        val maskedToken = if (token.isNullOrEmpty()) token else "***"
        val clientVer = VersionUtils.fromContext(AppContextHolder.getAppContext()).getVersionName()
        KLog.i(
            TAG,
            "createLiveBeautyService uid = $mUid, intelligentGuideNeedAwaitBiz = 1, " +
                "useLocalUserConfig = $userLocalConfig, isTestEnv = false, " +
                "language = $language, hdid = ${hdid}token = $maskedToken, clientVer = $clientVer"
        )

        // Set after the service and channel config exist, so the gated methods never run against a
        // missing service.
        hasInitBeautyService = true
    }

    /**
     * Calls made before init are dropped after a log line, not queued, so a caller that runs too
     * early must call again.
     */
    override fun noticeBizGuideFinish(fm: FragmentManager, scope: LifecycleCoroutineScope) {
        //必须等待BeautyManager初始化之后调用
        if (!hasInitBeautyService) {
            KLog.i(TAG, "noticeBizGuideFinish ignored: beauty service not init")
            return
        }
        val beautyApi: IBeautyComponentApi? = mILiveBeautyService?.getBeautyComponentApi(
            IBeautyComponentApi::class.java
        )
        KLog.i(TAG, "noticeBizGuideFinish: api = $beautyApi, fm = $fm")
        beautyApi?.noticeBizNewGuideFinish(fm, scope)
    }

    /**
     * The locale is reset on every call, even when init has not happened and no panel is shown.
     */
    override fun showBeautyPanel(showParams: PanelShowParams) {
        KLog.i(TAG, "showBeautyPanel = $showParams, hasInitBeautyService = $hasInitBeautyService")
        val context = AppContextHolder.getAppContext()
        LocaleSetter.setLocale(context, Locale.SIMPLIFIED_CHINESE)
        //美颜服务初始化后才展示面板
        if (hasInitBeautyService) {
            var mLiveBeautyPanelApi: ILiveBeautyPanelApi? = mILiveBeautyService?.getLiveBeautyPanelApi()
            mLiveBeautyPanelApi?.show(showParams)
        }
    }

    /**
     * Does nothing until initBeautyService has created the service.
     */
    override fun updateLastExpose(exposeResult: Float) {
        mILiveBeautyService?.updateLastExpose(exposeResult)
    }

    /**
     * Forwards only to the service; mUid keeps the value given to initBeautyService.
     */
    override fun updateUid(uid: Long?) {
        KLog.i(TAG, "updateUid $uid")
        mILiveBeautyService?.updateUid(uid)
    }

    /**
     * The settings object given to the service factory. It mixes fixed answers, values captured
     * once at construction (hdid, auth token, user asset directory) and the host's own
     * providers, made lazily on first use and then cached. It keeps the manager
     * so it can read the uid live and wire the gallery picker and the interceptors back to it.
     */
    private class BeautyServiceConfig(
        val mContext: Context,
        val beautyManager: BeautyManager,
        val userLocalConfig: Boolean,
    ) : BaseBeautyConfig() {
        override val context: Context get() = mContext


        override val beautyMode: BeautyMode get() = BeautyMode.DefaultMode

        /**
         * Fetched synchronously once, when initBeautyService constructs the config.
         */
        private val mHdid: String = HiidoSDK.instance().getHdidSync(mContext)

        override val hdid: String
            get() = mHdid

        // Unlike the hdid, the version is read again on every call.
        override val clientVersion: String
            get() = VersionUtils.fromContext(AppContextHolder.getAppContext()).getVersionName()

        // A live read, so it reflects whatever initBeautyService last stored in mUid.
        override val uid: Long?
            get() = beautyManager.mUid

        override val language: String
            get() = LanguageUtil.getLanguageCode()

        override val env: BeautyEnv
            get() {
                EnvManager.isTestEnv()
                // Always answers with ProductEnv, built from the manager's two URL getters.
                return BeautyEnv.ProductEnv(beautyManager.getOvoUrl(), beautyManager.getVerificationUrl())
            }

        override val canUseGreenMatting: Boolean
            get() = true

        override val useLocalUserConfig: Boolean
            get() = userLocalConfig

        override val liveRoom: IAthLiveRoom?
            get() = null

        override val isDevelopingPackage: Boolean
            get() = true

        override val isDebuggable: Boolean
            get() = false

        override val isSupportOvoSvc: Boolean
            get() = true

        override val bizAppId: String
            get() = "YOUR_BIZ_APP_ID"

        override val hostName: String
            get() = "mobile_cam"

        // 底部弹窗动画样式资源id
        override val bottomDialogAnimationStyle: Int
            get() = 2131951628

        override val landscapeDialogAnimationStyle: Int
            get() = -1

        override val vn2ABValue: Int
            get() = 1

        override val hiddenFilterTitle: Int?
            get() = 0

        override val hiddenStyleUpTitle: Int?
            get() = 0

        override val showMiddleFaceItemName: Boolean?
            get() = false

        override val hiddeFaceItemName: Boolean?
            get() = false

        override val hiddenTopicGroupName: Boolean?
            get() = false

        override val forceShowIntelligentGuideDialog: Boolean?
            get() = false

        override val hasSwitchBtnShow: Boolean?
            get() = false

        @Suppress("UNCHECKED_CAST")
        override val logDelegate: ILogDelegate by (lazy(ServiceProvider2(11)) as Lazy<ILogDelegate>)

        override val renderEffectEnable: Boolean = true

        override val restoreLastEffectEnable: Boolean = true

        /**
         * 美颜素材assets目录
         */
        override val venusAssetsPath: String = "vn2"

        /**
         * 用户自定义美颜素材目录位置
         */
        override val venuesDirPath: String =
            String.format("%s/orangefilter/vn2", mContext.filesDir.absolutePath)

        /**
         * This and the providers below are made on the first getter call and then reused: http and
         * image loading from ServiceProvider2 (kinds 13 and 15), the others the host's own
         * (BeautyHostProviders).
         */
        private val mFileDownloadProvider: IFileDownloadProvider? by lazy {
            BeautyFileDownloadProvider()
        }

        override val fileDownloadProvider: IFileDownloadProvider?
            get() = mFileDownloadProvider

        private val mHttpRequestProvider: IHttpRequestProvider? by lazy {
            ServiceProvider2(13).invoke() as IHttpRequestProvider?
        }

        override val httpRequestProvider: IHttpRequestProvider?
            get() = mHttpRequestProvider

        private val mWebLoadProvider: IWebLoadProvider? by lazy {
            BeautyWebLoadProvider()
        }

        override val webLoadProvider: IWebLoadProvider?
            get() = mWebLoadProvider

        private val mImageLoadProvider: IImageLoadProvider? by lazy {
            ServiceProvider2(15).invoke() as IImageLoadProvider?
        }

        override val imageLoadProvider: IImageLoadProvider?
            get() = mImageLoadProvider

        private val mImageUploadProvider: IImageUploadProvider by lazy {
            BeautyImageUploadProvider()
        }

        override val imageUploadProvider: IImageUploadProvider
            get() = mImageUploadProvider

        /**
         * The same mutable list is returned on every call, so a caller that changes it changes the
         * component set this config reports.
         */
        private val mComponents: ArrayList<Class<*>> = arrayListOf(
            BeautyComponent::class.java,
            EffectComponent::class.java,
            GestureComponent::class.java,
            MattingComponent::class.java,
            FocusComponent::class.java,
            HistoryComponent::class.java
        )

        override val components: ArrayList<Class<*>>
            get() = mComponents

        // Returns a new reporter on every read, unlike the cached providers above.
        override val statisticsReportProvider: IStatisticsReportProvider
            get() = EmptyStatisticsReportProvider()

        /**
         * Read once at construction, so a token that changes later is not seen until a new config
         * is built by another initBeautyService call.
         */
        private val mAuthWebToken: String? =
            AxisCenter.serviceLookup.getService(ILoginService::class.java)?.getWebToken()

        override val authWebToken: String?
            get() = mAuthWebToken

        /**
         * Built on first use. Its image processing is redirected to the manager's
         * processSelectedImages, so picked images pass through the file check and resultFlow path
         * there.
         */
        private val mPhotoGalleryPickerProvider: IPhotoGalleryPickerProvider by lazy {
            PhotoGalleryPickerProviderImpl().apply {
                changeProcessSelectedImages(this, beautyManager::processSelectedImages)
            }
        }

        override val photoGalleryPickerProvider: IPhotoGalleryPickerProvider
            get() = mPhotoGalleryPickerProvider
        /**
         * Both interceptors are created eagerly with the manager, at the same time as the config.
         */
        override val panelItemClickInterceptor: IPanelItemClickInterceptor =
            VipPanelItemInterceptor(beautyManager)
        override val userConfigRestoreInterceptor: IUserConfigRestoreInterceptor =
            UserConfigRestoreInterceptor(beautyManager)
    }

    /**
     * Channel config reporting 1 for the intelligent-guide await setting, which matches the value
     * that initBeautyService writes into its log line.
     */
    class AwaitBizGuideConfig : BaseChannelConfig() {
        override val intelligentGuideNeedAwaitBiz: Int
            get() = 1
    }
}
