/*
 * Reports the current connection as a numeric code or a name, whether the network is usable, and a
 * carrier label taken from the SIM operator code. The active NetworkInfo is cached in
 * cachedNetworkInfo and shared by getNetworkType and isNetworkAvailable. Both re-query through
 * getActiveNetworkInfo2 on every call and store the result in the cache.
 * The SIM operator is cached separately in simOperatorCache. First use of the object
 * runs init, which registers a receiver for connectivity broadcasts on the context from
 * ContextHolder.
 */
package unnamed

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import android.util.Log
import kotlinx.coroutines.Job
import tv.athena.util.`NetworkUtils$registerNetWorkReceiver$1`

object NetworkUtils3 {
    private var receiverJob: Job? = null
    private var networkReceiver: `NetworkUtils$registerNetWorkReceiver$1`? = null

    init{
        val application = ContextHolder.getContext()
        // The elvis guard means the receiver is created and registered at most once.
        networkReceiver?: kotlin.run {
            networkReceiver = `NetworkUtils$registerNetWorkReceiver$1`()
            application.registerReceiver(networkReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        }
    }
    @Volatile
    private var cachedNetworkInfo: NetworkInfo? = null

    /**
     * 获取当前的网络状态
     */
    fun getNetworkTypeName(context: Context): String {
        // For example, a mobile link with subtype HSPA gives code 3 and so "3g". Code 5, used for
        // anything unclassified, falls through to "unknown".
        return when (getNetworkType(context)) {
            1 -> "wifi"
            2 -> "2g"
            3 -> "3g"
            4 -> "4g"
            else -> "unknown"
        }
    }

    fun getNetworkType(context: Context): Int {
        var networkInfo: NetworkInfo? = null
        if (networkInfo == null) {
            networkInfo = getActiveNetworkInfo2(context)
            cachedNetworkInfo = networkInfo
        } else if (!networkInfo.isAvailable || !networkInfo.isConnectedOrConnecting) {
            networkInfo = getActiveNetworkInfo2(context)
            cachedNetworkInfo = networkInfo
        }

        networkInfo?.apply {
            when (this.type) {
                ConnectivityManager.TYPE_WIFI,
                ConnectivityManager.TYPE_WIMAX -> return 1
                ConnectivityManager.TYPE_MOBILE -> {
                    return when (this.subtype) {
                        TelephonyManager.NETWORK_TYPE_GPRS,
                        TelephonyManager.NETWORK_TYPE_EDGE,
                        TelephonyManager.NETWORK_TYPE_CDMA,
                        TelephonyManager.NETWORK_TYPE_IDEN -> 2  // ~ 200k bps
                        TelephonyManager.NETWORK_TYPE_1xRTT,
                        TelephonyManager.NETWORK_TYPE_UMTS,
                        TelephonyManager.NETWORK_TYPE_EVDO_0,
                        TelephonyManager.NETWORK_TYPE_HSDPA,
                        TelephonyManager.NETWORK_TYPE_HSPA,
                        TelephonyManager.NETWORK_TYPE_EVDO_A,
                        TelephonyManager.NETWORK_TYPE_EVDO_B,
                        TelephonyManager.NETWORK_TYPE_HSUPA,
                        TelephonyManager.NETWORK_TYPE_HSPAP,
                        TelephonyManager.NETWORK_TYPE_EHRPD -> 3         // ~ 1-2 Mbps
                        TelephonyManager.NETWORK_TYPE_LTE -> 4
                        else -> {
                            5
                        }
                    }
                }

            }
        }
        // Reached when there is no active network or its type is not Wi-Fi, WiMAX or mobile, so 5
        // also covers the disconnected case.
        return 5
    }

    fun getCarrierName(context: Context): String {
        // A blank cached value counts as uncached. A failed or empty lookup is therefore retried
        // on the next call, while a found operator code is kept for the life of the process.
        if (simOperatorCache == null || simOperatorCache == "") {
            var simOperator = ""
            try {
                val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val operator: String = telephonyManager.simOperator
                simOperator = operator
            } catch (e: Exception) {
                Log.e("NetworkUtils", "getSimOperator error = $e")
            }
            simOperatorCache = simOperator
        }
        val simOperator: String = simOperatorCache ?: ""


        // The operator code is matched by substring against fixed code lists for three labels. A
        // blank code, or one outside all the lists, gives "Unknown".
        return if (simOperator.isBlank()) {
            "Unknown"
        } else if (simOperator.contains("46003") || simOperator.contains("46005")) {
            //电信
            "CTL"
        } else if (simOperator.contains("46001") || simOperator.contains("46006")) {
            //联通
            "UNICOM"
        } else {
            //移动
            if (simOperator.contains("46000") || simOperator.contains("46002") || simOperator.contains("46007") || simOperator.contains("46020")) {
                "CMCC"
            } else {
                "Unknown"
            }
        }
    }

    @Volatile
    private var simOperatorCache: String? = null

    /** 当前网络是否可用  */
    fun isNetworkAvailable(context: Context?): Boolean {
        if (context == null) {
            return false
        }

        var networkInfo: NetworkInfo? = null
        if (networkInfo == null) {
            networkInfo = getActiveNetworkInfo2(context)
            cachedNetworkInfo = networkInfo
        } else if (!networkInfo.isAvailable || !networkInfo.isConnectedOrConnecting) {
            networkInfo = getActiveNetworkInfo2(context)
            cachedNetworkInfo = networkInfo
        }

        // A connected info passes at once; otherwise it must be both available and connecting. Any
        // other case, including no active network, is logged with its type and flags before
        // returning false.
        if (networkInfo != null && (networkInfo!!.isConnected || (networkInfo!!.isAvailable && networkInfo!!.isConnectedOrConnecting))) {
            return true
        }
        ErrorLogger.logError("NetworkUtils", ("isNetworkAvailable network info" + if (networkInfo != null) "network type = ${networkInfo!!.type}, " +
            "${if (networkInfo!!.isAvailable) "available" else "inavailable"}, " +
            "${if (networkInfo!!.isConnected) "" else "not"} connected, " +
            "${if (networkInfo!!.isConnectedOrConnecting) "" else "not"} isConnectedOrConnecting"
            else "no active network"), null)
        return false
    }

    /**
     * Looks up the service through the application context. A null context gives null without
     * logging, and a thrown error is logged and also gives null, so callers treat both like no
     * active network.
     */
    fun getActiveNetworkInfo2(context: Context?): NetworkInfo? {
        var info: NetworkInfo? = null
        var error: Throwable? = null
        if (context != null) {
            try {
                val manager = context.applicationContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                info = manager.activeNetworkInfo
            } catch (t: Throwable) {
                error = t
            }
        }

        if (error != null) {
            ErrorLogger.logError("NetworkUtils", "error on getActiveNetworkInfo ", error)
        }

        return info
    }
}
