/*
 * Fetches a per-user beauty configuration from a remote API, falls back to copies kept in
 * SharedPreferences, and publishes the chosen value to a state flow. getAndUpdateUserConfig is the
 * entry point. It skips the request when the uid is 0, in offline mode, or when a local user
 * config is set; otherwise it suspends until the fetch callback resumes it. It then reports timing
 * stats, stores or selects cached data, and records fetchState, which shouldUpdate reads
 * afterwards. Each uid has two preference keys, a normal cache and an offline copy, and
 * saveUserConfigToLocal picks between them by offline mode.
 */
package tv.athena.live.beauty.core.data

import android.content.SharedPreferences

import com.yy.lpfm2.livebeautyconfig.domain.pb.nano.Lpfm2ClientLivebeautyconfig

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.innovation.adapter.api.IBeautyConfigApi

import unnamed.ApiResult
import unnamed.BeautyConfigFetchCallback
import unnamed.BeautyLog
import unnamed.EffectSource
import unnamed.ErrorConstants
import unnamed.JsonParser
import unnamed.SharedPrefsUtils
import unnamed.StateSource
import unnamed.StatsReporter
import unnamed.UserConfigData

class UserConfigManager(
    val liveBeautyConfig: ILiveBeautyConfig,
    val beautyConfigApi: IBeautyConfigApi?,
    private val userInfo: StateSource,
    private val offlineModeChecker: PublessConfigManager
) {
    companion object

    /**
     * Used only as the path tag passed to StatsReporter.report.
     */
    private val userConfigPath = "${liveBeautyConfig.hostName}/android/live/beauty/user_config"
    /**
     * Holds the value last chosen by getAndUpdateUserConfig; its toString is that method's return
     * value.
     */
    val userConfigFlow = MutableStateFlow<UserConfigData?>(null)
    /**
     * Becomes NET after a successful fetch and FAILED after a failed one, and is reset to UNSET
     * when a network request starts.
     */
    var fetchState: EffectSource = EffectSource.UNSET

    suspend fun getAndUpdateUserConfig(): String? {
        // A uid of 0 returns null without fetching or reporting, and leaves the flow and
        // fetchState unchanged.
        if (userInfo.uid == 0L) {
            BeautyLog.logWarn(
                "UserConfigManager",
                "getAndUpdateUserConfig: ignore, uid is null(${userInfo.uid})"
            )
            return null
        }

        // Start time for the latency sent with both success and failure reports.
        val beforeFetchTime = System.currentTimeMillis()
        val result: ApiResult<Lpfm2ClientLivebeautyconfig.GetLiveBeautyConfigResp> =
            if (offlineModeChecker.isBeautyDataOfflineMode()) {
                BeautyLog.logInfo(
                    "UserConfigManager",
                    "[fetchUserConfig] isBeautyDataOfflineMode, ignore!"
                )
                ErrorConstants.offlineDataError
            } else if (liveBeautyConfig.useLocalUserConfig == true) {
                "[fetchUserConfig] is UseLocalUserConfig return failed".let {
                    BeautyLog.logInfo("UserConfigManager", it)
                    ErrorConstants.localConfigError
                }
            } else {
                // The coroutine stays suspended until BeautyConfigFetchCallback resumes the
                // continuation, or resumes at once with a failure when there is no config API;
                // cancelling the caller ends the wait.
                suspendCancellableCoroutine<ApiResult<Lpfm2ClientLivebeautyconfig.GetLiveBeautyConfigResp>> { continuation ->
                    fetchState = EffectSource.UNSET
                    val req = Lpfm2ClientLivebeautyconfig.GetLiveBeautyConfigReq().apply {
                        uid = userInfo.uid
                        yyData = ""
                        bdData = ""
                        timestamp = System.currentTimeMillis()
                        sdkVersion = "1.0.0"
                        // A null bizAppId falls back to the host name.
                        bizAppid = liveBeautyConfig.bizAppId ?: liveBeautyConfig.hostName
                    }
                    BeautyLog.logInfo("UserConfigManager", "[fetchUserConfig] req = $req")
                    val api = beautyConfigApi
                    if (api == null) {
                        continuation.resume(ErrorConstants.localConfigError)
                    } else {
                        api.getLiveBeautyConfig(req, BeautyConfigFetchCallback(continuation))
                    }
                }
            }
        if (result is ApiResult.Success) {
            StatsReporter.report(
                System.currentTimeMillis() - beforeFetchTime,
                userConfigPath,
                StatsReporter.buildReport(result, null),
                null,
            )
        } else if (result is ApiResult.Failure) {
            // failures with code -120 or -220 are not reported
            if (result.errorCode != -120 && result.errorCode != -220) {
                StatsReporter.report(
                    System.currentTimeMillis() - beforeFetchTime,
                    userConfigPath,
                    StatsReporter.buildReport(result, null),
                    null,
                )
            }
        }
        // A result that is neither Success nor Failure leaves the flow and fetchState untouched.
        if (result is ApiResult.Success) {
            val resp = result.value
            BeautyLog.logInfo("UserConfigManager", "[getAndUpdateUserConfig] fetch from net success $resp")
            // Missing response sections become empty strings and a missing version or default flag
            // becomes 0, so the saved record is never null.
            val yyDataContent = resp?.yyData?.data ?: ""
            val yyDataFlatContent = resp?.yyDataFlat?.data ?: ""
            val mVisualEffectsContent = resp?.visualEffects?.data ?: ""
            BeautyLog.logInfo("UserConfigManager", "yyData=$yyDataContent")
            BeautyLog.logInfo("UserConfigManager", "yyDataFlat=$yyDataFlatContent")
            BeautyLog.logInfo("UserConfigManager", "mVisualEffects=$mVisualEffectsContent")
            saveCachedUserConfig(
                UserConfigData(
                    resp?.lastBeautyVersion ?: 0,
                    resp?.isDefaultConfig ?: 0,
                    yyDataContent,
                    yyDataFlatContent,
                    mVisualEffectsContent
                )
            )
            // This re-reads through the getter instead of using the object just built, so the flow
            // holds the JSON round-tripped record.
            userConfigFlow.value = mCacheUserConfigData
            fetchState = EffectSource.NET
        } else if (result is ApiResult.Failure) {
            // In offline mode the stored offline copy wins. If there is none, the normal cache, or
            // the empty default record, is copied into the offline key and used, so later failures
            // read that copy.
            val userConfig: UserConfigData? = if (offlineModeChecker.isBeautyDataOfflineMode()) {
                val offlineData = userConfigOfflineData
                BeautyLog.logInfo("UserConfigManager", "[[getAndUpdateUserConfig] offlineData:$offlineData")
                offlineData ?: mCacheUserConfigData?.apply { saveUserConfigOfflineData(this) }
            } else {
                // Online failures use the normal cache; with nothing stored this is the default
                // record with version 0 and empty strings.
                mCacheUserConfigData
            }
            BeautyLog.logInfo("UserConfigManager", "[getAndUpdateUserConfig] fetch from net onFailed, use cacheUserConfigData:$userConfig")
            userConfigFlow.value = userConfig
            fetchState = EffectSource.FAILED
        }
        return userConfigFlow.value?.toString()
    }

    // With a local user config any finished fetch counts, otherwise only a successful one
    fun shouldUpdate(): Boolean {
        // A null useLocalUserConfig counts as false, so only a NET fetch allows an update.
        return if (liveBeautyConfig.useLocalUserConfig ?: false) {
            fetchState != EffectSource.UNSET
        } else {
            fetchState == EffectSource.NET
        }
    }

    /**
     * The key includes userInfo.uid and is built on every access, so a uid change reads a
     * different record. The getter never returns null for an empty or missing entry.
     */
    private var mCacheUserConfigData: UserConfigData?
        get() {
            val json = SharedPrefsUtils.getPreferences().getString("key_effect_user_config_data_${userInfo.uid}", "")
            val data = if (!json.isNullOrEmpty()) {
                JsonParser.fromJson(UserConfigData::class.java, json)
            } else {
                UserConfigData(0, 0, "", "", "")
            }
            BeautyLog.logInfo("UserConfigManager", "mCacheUserConfigData: get=$data")
            return data
        }
        set(value) {
            BeautyLog.logInfo("UserConfigManager", "mCacheUserConfigData: set=$value")
            val editor: SharedPreferences.Editor = SharedPrefsUtils.getPreferences().edit()
            // Writing null stores a null string, which SharedPreferences treats as removal, so the
            // next get returns the default record.
            editor.putString("key_effect_user_config_data_${userInfo.uid}", value?.let { JsonParser.toJson(it) })
            editor.apply()
        }

    /**
     * Only persists the record; it changes neither userConfigFlow nor fetchState.
     */
    fun saveUserConfigToLocal(userConfig: UserConfigData) {
        val isBeautyDataOfflineMode = offlineModeChecker.isBeautyDataOfflineMode()
        BeautyLog.logInfo(
            "UserConfigManager",
            "[saveUserConfigToLocal] isBeautyDataOfflineMode:$isBeautyDataOfflineMode, userConfig:$userConfig"
        )
        if (isBeautyDataOfflineMode) {
            saveUserConfigOfflineData(userConfig)
        } else {
            saveCachedUserConfig(userConfig)
        }
    }

    private fun saveCachedUserConfig(userConfig: UserConfigData?) {
        mCacheUserConfigData = userConfig
    }

    /**
     * Unlike the normal cache, this returns null when nothing is stored, which lets the offline
     * branch fall back to the normal cache.
     */
    private var userConfigOfflineData: UserConfigData?
        get() {
            val json = SharedPrefsUtils.getPreferences().getString("key_effect_user_config_offline_data_${userInfo.uid}", "")
            val data = if (!json.isNullOrEmpty()) {
                JsonParser.fromJson(UserConfigData::class.java, json)
            } else {
                null
            }
            BeautyLog.logInfo("UserConfigManager", "[get UserConfigOfflineData] $data")
            return data
        }
        set(value) {
            BeautyLog.logInfo("UserConfigManager", "[set userConfigOfflineData] $value")
            val editor: SharedPreferences.Editor = SharedPrefsUtils.getPreferences().edit()
            editor.putString("key_effect_user_config_offline_data_${userInfo.uid}", value?.let { JsonParser.toJson(it) })
            editor.apply()
        }

    private fun saveUserConfigOfflineData(userConfig: UserConfigData?) {
        userConfigOfflineData = userConfig
    }
}
