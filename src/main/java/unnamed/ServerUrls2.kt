/*
 * Picks one set of server addresses for the running build and serves it from a single shared
 * object. ProdUrls holds the release addresses, and the three subclasses replace only the entries
 * that differ; anything a subclass leaves out falls back to its parent. lazyUrls makes the choice
 * on the first call to get(), and every later call returns that same instance. Entries that hold
 * the login ticket, uid or language are getters, so they are rebuilt on every read. The others are
 * built once, when the chosen instance is created.
 */
package unnamed

import com.yy.yycampro.BuildConfig
import com.yy.yycampro.baselib.api.login.ILoginService
import com.yy.yycampro.baselib.utils.LanguageUtil

/**
 * 配置 server url 的类.
 */
object ServerUrls2 {

    /**
     * Kotlin's default lazy is synchronized, so only one instance is ever created, even when
     * several threads call get() at the same time. The choice is made once and then kept. If
     * AppConfigs.isOverSea changes after the first get(), the process keeps the variant it already
     * chose.
     */
    val lazyUrls = lazy {
        // The order of the branches matters. The combined DEBUG-and-oversea case must come first;
        // if the plain DEBUG branch came before it, an oversea debug build would match TestUrls
        // and OverseaTestUrls would never be reached. Example: DEBUG=true and isOverSea=false skip
        // the first branch and get TestUrls.
        when {
            BuildConfig.DEBUG && AppConfigs.isOverSea -> OverseaTestUrls()
            BuildConfig.DEBUG -> TestUrls()
            AppConfigs.isOverSea -> OverseaUrls()
            else -> ProdUrls()
        }
    }

    /**
     * The return type is the base class, so callers only see ProdUrls members. The override in
     * effect comes from whichever subclass lazyUrls picked.
     */
    fun get(): ProdUrls = lazyUrls.value

    val instance: ProdUrls get() = get()

    /**
     * The material library's server (category list and pages): the setting material.api.url (a
     * system property, scheme plus host) names it in place of the variant's own.
     */
    fun materialServer(own: String): String = System.getProperty("material.api.url") ?: own

    /** The remote widgets' server (added, available, delete): the setting widgets.api.url names it. */
    fun widgetsServer(own: String): String = System.getProperty("widgets.api.url") ?: own

    /**
     * Base set used by release builds that are not oversea. It is also the fallback for every
     * member a subclass does not override.
     */
    open class ProdUrls {
        open val thirdShareListUrl: String = "https://member-pages.example/member/third-share-list-android.html"
        /**
         * This is a getter, not a stored value, so the ticket is looked up again on each read and
         * follows the current login. The lookup result is nullable, so the service may be absent
         * when this is read.
         */
        open val unbindUrl: String
            get() = "https://widgets-api.example/info/unbind?ticket=${AxisCenter.lookup<ILoginService>()?.getOtp()}"
        open val ovoVerificationUrl = "https://verification.example/verify/getUserInterfaceAuthKey"
        open val memberHalfModalUrl = "https://member-pages.example/member/member-half-modal.html"
        open val membershipWindowsUrl: String = "https://membership.example/queryMembershipWindows"
        open val widgetsUrl: String
            get() = widgetsServer("http://widgets-api.example") + "/widgets"
        open val claimTrialUrl = "https://membership.example/claimMobileTrial"
        /** The membership status query (the ticket is appended by the caller) and the paywall page. */
        open val vipStatusUrl = "https://membership.example/queryMembershipStatus"
        open val paywallUrl = "https://member-pages.example/member/paywall.html"
        /**
         * The uid falls back to an empty string when loginService is null. The ticket has no such
         * fallback and is interpolated directly.
         */
        open val customerServiceUrl: String
            get() = "https://support.example/a/page/imkf.html?ft=app&appid=YOUR_KF_APP_ID&mid=&uid=${ServiceAccessor.loginService?.getUid() ?: ""}&ticket=${ServiceAccessor.loginService?.getOtp()}"
        open val hdmiTutorialUrl = "https://member-pages.example/member/tutorial-hdmi.html"
        open val guideUrl = "https://member-pages.example/member/guide.html"
        open val logoffUrl: String
            get() {
                // appId, uid and ticket are read on every access, so each read of logoffUrl
                // reflects the login state at that moment.
                val appId = AppConfigs.instance.appId
                val yyUid = AxisCenter.lookup<ILoginService>()?.getUid()
                val ticket = AxisCenter.lookup<ILoginService>()?.getOtp()
                // The string is built by concatenation, so the separators between fragments
                // matter. ticketType=0 has no trailing ampersand, and the next fragment supplies
                // the leading one.
                val logoffUrl = "https://account.example/acct/off/index.do?" +
                    "appid=${appId}&" +
                    "yyuid=${yyUid}&" +
                    "ticket=${ticket}&" +
                    "ticketType=0" +
                    "&ticketAppid=YOUR_TICKET_APP_ID&" +
                    "endType=android"
                return logoffUrl
            }

        /**
         * 获取素材类别.
         */
        open val materialCategoryUrl: String
            get() = "${materialServer("https://material-api.example")}/material/library/category/list?ticket=${ServiceAccessor.loginService?.getOtp()}"
        /**
         * This is a getter like materialCategoryUrl, so the ticket is read at call time rather
         * than when the object is built.
         */
        open val materialPageUrl: String
            get() = "${materialServer("https://material-api.example")}/material/library/page?ticket=${ServiceAccessor.loginService?.getOtp()}"

        /**
         * The multi-push (cloud launch) server: the setting multipush.server.url (a system
         * property, e.g. http://127.0.0.1:8080) names it instead of the build's host.
         */
        fun multiPushServer(host: String): String = System.getProperty("multipush.server.url") ?: host
        open val streamingMemberUrl: String
            get() = multiPushServer("https://widgets-api.example") + "/widgets/streaming/member"
        open val streamingSessionsUrl: String
            get() = multiPushServer("https://widgets-api.example") + "/widgets/streaming/sessions"
        open val ndiTutorialUrl = "https://member-pages.example/member/tutorial-ndi.html"
        open val startupLetterUserType1Url = "https://member-pages.example/member/startup-letter.html?userType=1"
        open val startupLetterUserType2Url = "https://member-pages.example/member/startup-letter.html?userType=2"
        open val ovoMallUrl = "https://mall.example/"
        open val helpsUrl = "https://member-pages.example/member/helps.html?isFullScreen=1"
        open val computerUsbTutorialUrl = "https://member-pages.example/member/tutorial-computer-usb.html"
        open val computerTutorialUrl = "https://member-pages.example/member/tutorial-computer.html"
        open val memberEntranceUrl = "https://member-pages.example/member/member-entrance.html"
        /** The personal center page embeds the member entrance page. */
        fun personPageUrl(): String = memberEntranceUrl
        open val platformListUrl: String
            get() = "https://widgets-api.example/widgets/platform/list?ticket=${AxisCenter.lookup<ILoginService>()?.getOtp()}"
        /**
         * channel and title are inserted as given, with no encoding. Callers must pass values that
         * are already safe in a query string. Example: channel "a" and title "b" give
         * ...?platform=a&title=b.
         */
        open fun liveSettingUrl(channel: String, title: String): String =
            "https://web.example/live_setting/index.html?platform=$channel&title=$title"

        /**
         * streamPingUrl, startLiveUrl, streamInfoUrl and stopLiveUrl each fetch the ticket on
         * every read. A read made before login and one made after login can differ.
         */
        open val streamPingUrl: String
            get() = "https://widgets-api.example/widgets/streamPing?ticket=${AxisCenter.lookup<ILoginService>()?.getOtp()}"
        open val startLiveUrl: String
            get() = "https://widgets-api.example/widgets/startLive?ticket=${AxisCenter.lookup<ILoginService>()?.getOtp()}"
        open val privacyPolicyUrl: String = "https://member-pages.example/member/privacy-policy-android.html"
        open val userAgreementUrl: String = "https://member-pages.example/member/user-agreement.html"
        open val streamInfoUrl: String
            get() = "https://widgets-api.example/widgets/queryStreamInfo?ticket=${AxisCenter.lookup<ILoginService>()?.getOtp()}"
        open val platformTutorialUrl: String = "https://member-pages.example/member/tutorial-platform.html"
        open val stopLiveUrl: String
            get() = "https://widgets-api.example/widgets/stopLive?ticket=${AxisCenter.lookup<ILoginService>()?.getOtp()}"
    }

    /**
     * Debug build for the non-oversea case. It does not override hdmiTutorialUrl or logoffUrl, so
     * those two still come from ProdUrls.
     */
    class TestUrls : ProdUrls() {
        override val thirdShareListUrl: String = "https://member-pages-test.example/member/third-share-list-android.html"
        override val unbindUrl: String
            get() = "https://widgets-api-test.example/info/unbind?ticket=${AxisCenter.lookup<ILoginService>()?.getOtp()}"
        override val ovoVerificationUrl = "https://verification-test.example/verify/getUserInterfaceAuthKey"
        override val memberHalfModalUrl = "https://member-pages-test.example/member/member-half-modal.html"
        override val membershipWindowsUrl: String = "https://membership-test.example/queryMembershipWindows"
        override val widgetsUrl: String
            get() = widgetsServer("http://widgets-api-test.example") + "/widgets"
        override val claimTrialUrl = "https://membership-test.example/claimMobileTrial"
        /**
         * The line break inside the interpolation does not change the result. The elvis fallback
         * still applies to uid only.
         */
        override val customerServiceUrl: String
            get() = "https://support-im.example/a/page/imkf.html?ft=app&appid=YOUR_KF_APP_ID&mid=&uid=${ServiceAccessor.loginService?.getUid()
                ?: ""}&ticket=${ServiceAccessor.loginService?.getOtp()}"
        override val guideUrl = "https://member-pages-test.example/member/guide.html"

        /**
         * 获取素材类别.
         */
        override val materialCategoryUrl: String
            get() = "${materialServer("https://material-api-test.example")}/material/library/category/list?ticket=${ServiceAccessor.loginService?.getOtp()}"
        override val materialPageUrl: String
            get() = "${materialServer("https://material-api-test.example")}/material/library/page?ticket=${ServiceAccessor.loginService?.getOtp()}"

        override val streamingMemberUrl: String
            get() = multiPushServer("https://widgets-api-test.example") + "/widgets/streaming/member"
        /**
         * streamingSessionsUrl uses a different test host from streamingMemberUrl in this class.
         */
        override val streamingSessionsUrl: String
            get() = multiPushServer("https://widgets-api-test2.example") + "/widgets/streaming/sessions"
        override val ndiTutorialUrl = "https://member-pages-test.example/member/tutorial-ndi.html"
        override val startupLetterUserType1Url = "https://member-pages-test.example/member/startup-letter.html?userType=1"
        override val startupLetterUserType2Url = "https://member-pages-test.example/member/startup-letter.html?userType=2"
        override val ovoMallUrl = "https://mall-test.example/"
        override val helpsUrl = "https://member-pages-test.example/member/helps.html?isFullScreen=1"
        override val computerUsbTutorialUrl = "https://member-pages-test.example/member/tutorial-computer-usb.html"
        override val computerTutorialUrl = "https://member-pages-test.example/member/tutorial-computer.html"
        override val memberEntranceUrl = "https://member-pages-test.example/member/member-entrance.html"
        override val platformListUrl: String
            get() = "https://widgets-api-test.example/widgets/platform/list?ticket=${AxisCenter.lookup<ILoginService>()?.getOtp()}"
        /**
         * This has the same precondition as the base version: channel and title are not encoded
         * here.
         */
        override fun liveSettingUrl(channel: String, title: String): String =
            "https://webtest.example/live_setting/index.html?platform=$channel&title=$title"

        override val streamPingUrl: String
            get() = "https://widgets-api-test.example/widgets/streamPing?ticket=${AxisCenter.lookup<ILoginService>()?.getOtp()}"
        override val startLiveUrl: String
            get() = "https://widgets-api-test.example/widgets/startLive?ticket=${AxisCenter.lookup<ILoginService>()?.getOtp()}"
        override val privacyPolicyUrl = "https://member-pages-test.example/member/privacy-policy-android.html"
        override val userAgreementUrl = "https://member-pages-test.example/member/user-agreement.html"
        override val streamInfoUrl: String
            get() = "https://widgets-api-test.example/widgets/queryStreamInfo?ticket=${AxisCenter.lookup<ILoginService>()?.getOtp()}"
        override val platformTutorialUrl: String = "https://member-pages-test.example/member/tutorial-platform.html"
        override val stopLiveUrl: String
            get() = "https://widgets-api-test.example/widgets/stopLive?ticket=${AxisCenter.lookup<ILoginService>()?.getOtp()}"
    }

    /**
     * The class is open so OverseaTestUrls can extend it and inherit its language-aware getters.
     * It does not override thirdShareListUrl, unbindUrl, widgetsUrl, the streaming URLs,
     * platformListUrl, liveSettingUrl or the live-control URLs, so those resolve to ProdUrls
     * values.
     */
    open class OverseaUrls : ProdUrls() {
        override val ovoVerificationUrl = "https://verification-intl.example/verify/getUserInterfaceAuthKey"
        override val memberHalfModalUrl = "https://member-pages-intl.example/member/member-half-modal.html"
        override val membershipWindowsUrl: String = "https://membership-intl.example/queryMembershipWindows"
        override val claimTrialUrl = "https://membership-intl.example/claimMobileTrial"
        /**
         * Extra query parameters are added for language, country, app version name and UTC offset,
         * plus mm. mm is 1 only when vipService exists and isVip is true. A missing service or a
         * false flag both give 0.
         */
        override val customerServiceUrl: String
            get() = "https://support-intl.example/a/page/imkf.html?ft=app&appid=YOUR_KF_INTL_APP_ID&uid=${ServiceAccessor.loginService?.getUid()
                ?: ""}&ticket=${ServiceAccessor.loginService?.getOtp()}&lg=${LanguageUtil.getLanguageCode()}&cc=${LanguageUtil.getCountry()}&cv=${VersionUtils.forContext(AppContextHolder.appContext).versionName}&tz=${LanguageUtil.getTimeZoneUtcOffset()}&mm=${if (ServiceAccessor.vipService?.isVip() == true) 1 else 0}"
        /**
         * The final modifier stops any subclass, including OverseaTestUrls, from overriding this.
         * As a result, oversea debug builds also read this release address.
         */
        final override val hdmiTutorialUrl: String
            get() = "https://member-pages-intl.example/member/tutorial-hdmi.html?language=${LanguageUtil.getLanguageCode()}"
        /**
         * Getters that append the language code rebuild the address on every read. A change of app
         * language therefore shows up on the next access without recreating the instance.
         */
        override val guideUrl: String
            get() = "https://member-pages-intl.example/member/guide.html?language=${LanguageUtil.getLanguageCode()}"
        override val logoffUrl: String
            get() {
                // Each value is read once into a local, so the query parameters reflect a single
                // moment.
                val lang = LanguageUtil.getLanguageCode()
                val appId = AppConfigs.instance.appId
                val yyUid = AxisCenter.lookup<ILoginService>()?.getUid()
                val ticket = AxisCenter.lookup<ILoginService>()?.getOtp()
                // The timestamp is the current clock, read again on every call.
                val currentTimeMillis = System.currentTimeMillis()
                // The signed text joins appId, uid, timestamp and a constant with '|'. It reads
                // appId and uid again instead of reusing the locals, so they can only diverge if
                // login changes between these statements. The timestamp comes from the same local
                // used in the query, so the signed value and the sent value always match.
                val signature = "${AppConfigs.instance.appId}|${AxisCenter.lookup<ILoginService>()?.getUid()}|$currentTimeMillis|YOUR_SIGN_SECRET"
                // The returned sign is placed into the query as-is.
                val sign = SignUtil.sign(signature)
                return "https://member-pages-intl.example/logoffOversea.html?" +
                    "lang=$lang&" +
                    "appid=${appId}&" +
                    "uid=${yyUid}&" +
                    "ticket=${ticket}" +
                    "&timestamp=$currentTimeMillis&" +
                    "sign=${sign}" +
                    "&quickdelete=1"
            }

        /**
         * 获取素材类别.
         */
        override val materialCategoryUrl: String
            get() = "${materialServer("https://widgets-api.example")}/material/library/category/list?ticket=${ServiceAccessor.loginService?.getOtp()}"
        override val materialPageUrl: String
            get() = "${materialServer("https://widgets-api.example")}/material/library/page?ticket=${ServiceAccessor.loginService?.getOtp()}"

        /**
         * The language code is read on each access, like the other tutorial getters in this class.
         */
        override val ndiTutorialUrl: String
            get() = "https://member-pages-intl.example/member/tutorial-ndi.html?language=${LanguageUtil.getLanguageCode()}"
        override val startupLetterUserType1Url = "https://member-pages-intl.example/member/startup-letter.html?userType=1"
        override val startupLetterUserType2Url = "https://member-pages-intl.example/member/startup-letter.html?userType=2"
        override val ovoMallUrl = "https://mall-intl.example/"
        override val helpsUrl: String
            get() = "https://member-pages-intl.example/member/helps.html?isFullScreen=1&language=${LanguageUtil.getLanguageCode()}"
        override val computerUsbTutorialUrl: String
            get() = "https://member-pages-intl.example/member/tutorial-computer-usb.html?language=${LanguageUtil.getLanguageCode()}"
        override val computerTutorialUrl: String
            get() = "https://member-pages-intl.example/member/tutorial-computer.html?language=${LanguageUtil.getLanguageCode()}"
        /**
         * memberEntranceUrl is a stored value with no language parameter, unlike the tutorial and
         * policy pages around it.
         */
        override val memberEntranceUrl = "https://member-pages-intl.example/member/member-entrance.html"
        override val privacyPolicyUrl: String
            get() = "https://member-pages-intl.example/member/privacy-policy-android.html?language=${LanguageUtil.getLanguageCode()}"
        override val userAgreementUrl: String
            get() = "https://member-pages-intl.example/member/user-agreement.html?language=${LanguageUtil.getLanguageCode()}"
        override val platformTutorialUrl: String
            get() = "https://member-pages-intl.example/member/tutorial-platform.html?language=${LanguageUtil.getLanguageCode()}"
    }

    /**
     * Inherits the oversea getters and overrides hosts for test. It cannot replace
     * hdmiTutorialUrl, which is final in OverseaUrls. thirdShareListUrl is also not overridden and
     * resolves to the ProdUrls value.
     */
    class OverseaTestUrls : OverseaUrls() {
        override val unbindUrl: String
            get() = "https://widgets-api-test.example/info/unbind?ticket=${AxisCenter.lookup<ILoginService>()?.getOtp()}"
        override val ovoVerificationUrl = "https://verification-intl-test.example/verify/getUserInterfaceAuthKey"
        override val memberHalfModalUrl = "https://member-pages-intl-test.example/member/member-half-modal.html"
        override val membershipWindowsUrl: String = "https://membership-intl-test.example/queryMembershipWindows"
        /**
         * widgetsUrl is overridden here, while OverseaUrls leaves it at the ProdUrls value.
         */
        override val widgetsUrl: String
            get() = widgetsServer("http://widgets-api-test.example") + "/widgets"
        override val claimTrialUrl = "https://membership-intl-test.example/claimMobileTrial"
        /**
         * This builds the same parameter set as the OverseaUrls version, including the mm rule,
         * but on a different support host.
         */
        override val customerServiceUrl: String
            get() = "https://support-im.example/a/page/imkf.html?ft=app&appid=YOUR_KF_INTL_APP_ID&uid=${ServiceAccessor.loginService?.getUid()
                ?: ""}&ticket=${ServiceAccessor.loginService?.getOtp()}&lg=${LanguageUtil.getLanguageCode()}&cc=${LanguageUtil.getCountry()}&cv=${VersionUtils.forContext(AppContextHolder.appContext).versionName}&tz=${LanguageUtil.getTimeZoneUtcOffset()}&mm=${if (ServiceAccessor.vipService?.isVip() == true) 1 else 0}"
        override val guideUrl: String
            get() = "https://member-pages-intl-test.example/member/guide.html?language=${LanguageUtil.getLanguageCode()}"
        /**
         * This repeats the OverseaUrls logoff construction on a test host. Changes to the signing
         * order must be made in both places, or the two variants will produce different
         * signatures.
         */
        override val logoffUrl: String
            get() {
                val lang = LanguageUtil.getLanguageCode()
                val appId = AppConfigs.instance.appId
                val yyUid = AxisCenter.lookup<ILoginService>()?.getUid()
                val ticket = AxisCenter.lookup<ILoginService>()?.getOtp()
                // It reads the current clock on every call, so the timestamp and sign are fresh.
                val currentTimeMillis = System.currentTimeMillis()
                val signature = "${AppConfigs.instance.appId}|${AxisCenter.lookup<ILoginService>()?.getUid()}|$currentTimeMillis|YOUR_SIGN_SECRET"
                val sign = SignUtil.sign(signature)
                return "https://member-pages-intl-test.example/logoffOversea.html?" +
                    "lang=$lang&" +
                    "appid=${appId}&" +
                    "uid=${yyUid}&" +
                    "ticket=${ticket}" +
                    "&timestamp=$currentTimeMillis&" +
                    "sign=${sign}" +
                    "&quickdelete=1"
            }

        /**
         * 获取素材类别.
         */
        override val materialCategoryUrl: String
            get() = "${materialServer("https://widgets-api-test.example")}/material/library/category/list?ticket=${ServiceAccessor.loginService?.getOtp()}"
        override val materialPageUrl: String
            get() = "${materialServer("https://widgets-api-test.example")}/material/library/page?ticket=${ServiceAccessor.loginService?.getOtp()}"
        override val streamingMemberUrl: String = "https://widgets-api-test.example/widgets/streaming/member"
        override val streamingSessionsUrl: String = "https://widgets-api-test.example/widgets/streaming/sessions"
        override val ndiTutorialUrl: String
            get() = "https://member-pages-intl-test.example/member/tutorial-ndi.html?language=${LanguageUtil.getLanguageCode()}"
        override val startupLetterUserType1Url = "https://member-pages-intl-test.example/member/startup-letter.html?userType=1"
        override val startupLetterUserType2Url = "https://member-pages-intl-test.example/member/startup-letter.html?userType=2"
        override val ovoMallUrl = "https://mall-intl-test.example/"
        override val helpsUrl: String
            get() = "https://member-pages-intl-test.example/member/helps.html?isFullScreen=1&language=${LanguageUtil.getLanguageCode()}"
        override val computerUsbTutorialUrl: String
            get() = "https://member-pages-intl-test.example/member/tutorial-computer-usb.html?language=${LanguageUtil.getLanguageCode()}"
        override val computerTutorialUrl: String
            get() = "https://member-pages-intl-test.example/member/tutorial-computer.html?language=${LanguageUtil.getLanguageCode()}"
        override val memberEntranceUrl = "https://member-pages-intl-test.example/member/member-entrance.html"
        /**
         * platformListUrl and the live-control getters below are overridden here because
         * OverseaUrls inherits them from ProdUrls with release hosts.
         */
        override val platformListUrl: String
            get() = "https://widgets-api-test.example/widgets/platform/list?ticket=${AxisCenter.lookup<ILoginService>()?.getOtp()}"

        /**
         * This has the same encoding precondition as the other liveSettingUrl versions.
         */
        override fun liveSettingUrl(channel: String, title: String): String =
            "https://webtest.example/live_setting/index.html?platform=$channel&title=$title"

        override val streamPingUrl: String
            get() = "https://widgets-api-test.example/widgets/streamPing?ticket=${AxisCenter.lookup<ILoginService>()?.getOtp()}"
        override val startLiveUrl: String
            get() = "https://widgets-api-test.example/widgets/startLive?ticket=${AxisCenter.lookup<ILoginService>()?.getOtp()}"
        override val privacyPolicyUrl: String
            get() = "https://member-pages-intl-test.example/member/privacy-policy-android.html?language=${LanguageUtil.getLanguageCode()}"
        override val userAgreementUrl: String
            get() = "https://member-pages-intl-test.example/member/user-agreement.html?language=${LanguageUtil.getLanguageCode()}"
        override val streamInfoUrl: String
            get() = "https://widgets-api-test.example/widgets/queryStreamInfo?ticket=${AxisCenter.lookup<ILoginService>()?.getOtp()}"
        override val platformTutorialUrl: String
            get() = "https://member-pages-intl-test.example/member/tutorial-platform.html?language=${LanguageUtil.getLanguageCode()}"
        override val stopLiveUrl: String
            get() = "https://widgets-api-test.example/widgets/stopLive?ticket=${AxisCenter.lookup<ILoginService>()?.getOtp()}"
    }

    /**
     * Set once, when the ServerUrls2 object is first initialized, which happens before any get()
     * can return. The oversea logoffUrl getters read the current clock instead of this value.
     */
    val startTimeMillis = System.currentTimeMillis()
}
