/*
 * Reports whether the device's active network can reach the internet, and classifies it by
 * transport, reading ConnectivityManager through the application context held by AppContextHolder.
 * getNetType calls isNetworkAvailable first and then looks up the capabilities a second time.
 */
package com.yy.yycampro.baselib.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import unnamed.AppContextHolder

/**
 * 使用 ConnectivityManager 判断当前设备网络状态。
 */
object NetworkUtils {

    /**
     * 判断当前网络是否可用。
     *
     * @return true 表示网络可用，false 表示无网络。
     */
    fun isNetworkAvailable(): Boolean {
        val cm = AppContextHolder.getAppContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork
        val caps = cm.getNetworkCapabilities(network)
        // A null active network or null capabilities makes the comparison with true false, so
        // having no network reads as unavailable.
        return caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }

    /**
     * 获取当前网络类型。
     */
    fun getNetType(): NetType {
        if (!isNetworkAvailable()) return NetType.NoNetwork
        val cm = AppContextHolder.getAppContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork
        val caps = cm.getNetworkCapabilities(network)
        return when {
            // Wi-Fi is tested first, so a network that reports both Wi-Fi and cellular transports
            // is classed as WiFi.
            caps?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true -> NetType.WiFi
            caps?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true -> NetType.Cellular
            else -> NetType.Other
        }
    }

    /**
     * NoNetwork is returned whenever isNetworkAvailable is false, and Other whenever the
     * capabilities show neither Wi-Fi nor cellular transport.
     */
    enum class NetType {
        NoNetwork,
        WiFi,
        Cellular,
        Other
    }
}
