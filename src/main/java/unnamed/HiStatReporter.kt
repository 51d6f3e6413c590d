/*
 * Fills a StatisContent with common fields and reports a copy under the update event through the
 * shared statisApi. These fields include app and SDK versions, system code, network type, channel
 * and OS release. statisApi is assigned from outside. While it is null, a warning is logged, the
 * fields are still filled and nothing is sent. Network type comes from the active connection:
 * Wi-Fi, cellular narrowed to 2G through 5G by the telephony network type, or unknown.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log
import com.duowan.appupdatelib.utils.NetworkUtil
import com.yy.hiidostatis.api.StatisContent
import com.yy.hiidostatis.defs.StatisAPI

object HiStatReporter {
    @JvmField
    var statisApi: StatisAPI? = null

    @JvmStatic
    fun reportWithCommonFields(content: StatisContent) {
        if (statisApi == null) {
            UpdateLog.logger.w("HiStat", "HiStat not init")
        }
        content.put("appid", AppGlobals.versionName)
        content.put("sdkver", "1.1.36")
        content.put("sys", 2)
        // Requires the app context to be set; AppContextHolder throws before that.
        val appContext = AppContextHolder.getAppContext()
        val connectivityManager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        // No active network becomes -1, which matches no case below and ends as UN_KNOWN.
        val connectionType = if (networkInfo != null) {
            Log.i("NetworkUtil", "NetworkInfo: $networkInfo")
            networkInfo.type
        } else {
            -1
        }
        val netType = when (connectionType) {
            ConnectivityManager.TYPE_WIFI -> NetworkUtil.NetWorkType.WIFI
            ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_MOBILE_MMS, ConnectivityManager.TYPE_MOBILE_SUPL,
            ConnectivityManager.TYPE_MOBILE_DUN, ConnectivityManager.TYPE_MOBILE_HIPRI
         -> {
                // Any mobile connection type is narrowed by the radio technology that the
                // telephony service reports.
                when ((appContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).networkType) {
                    TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_EDGE,
                    TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM
                    -> {
                        NetworkUtil.NetWorkType.NET_2_G
                    }
                    TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSPA,
                    TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD,
                    TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_TD_SCDMA -> {
                        NetworkUtil.NetWorkType.NET_3_G
                    }
                    TelephonyManager.NETWORK_TYPE_LTE -> {
                        NetworkUtil.NetWorkType.NET_4_G
                    }
                    TelephonyManager.NETWORK_TYPE_NR -> {
                        NetworkUtil.NetWorkType.NET_5_G
                    }
                    else -> {
                        // Radio technologies not listed above, including an unknown one, report as
                        // UN_KNOWN.
                        NetworkUtil.NetWorkType.UN_KNOWN
                    }
                }
            }
            else -> {
                NetworkUtil.NetWorkType.UN_KNOWN
            }
        }
        content.put("net", netType.value)
        content.put("countrycode", "cn")
        content.put("channel", AppGlobals.environment)
        content.put("sourcever", AppGlobals.channel)
        content.put("mbos", Build.VERSION.RELEASE)
        UpdateLog.logger.i("HiStat", "上报了一个 ${content.get("stage")}")
        // Sends content.copy() rather than content itself.
        statisApi?.reportStatisticContent("update", content.copy(), false, true)
    }
}
