/*
 * Reads the privacy and terms URLs once, when the object is first used. It also builds clickable
 * spans for policy links. A tapped span checks connectivity and opens the policy page in
 * WebViewActivity only when online, and it restyles its own link text.
 */
package com.yy.yycampro.home.main.ui.privacydialog

import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.yy.yycampro.baselib.framework.baseview.BaseActivity
import com.yy.yycampro.baselib.framework.webview.WebViewActivity
import com.yy.yycampro.baselib.utils.appinfo.BasicConfig
import com.yy.yycampro.baselib.utils.appinfo.UrlConstants
import tv.athena.klog.api.KLog
import tv.athena.util.AppMetaDataUtil

/**
 * 隐私协议工具类
 *
 * 包含隐私政策和用户协议的URL，以及协议链接的可点击Span。
 */
object PrivacyDialogUtil {

    /**
     * 隐私政策URL
     */
    val privacyUrl: String = UrlConstants.get().privacyUrl()

    /**
     * 用户协议URL
     */
    val termsUrl: String = UrlConstants.get().termsUrl()

    /**
     * 创建协议链接的可点击Span，有网络时用 WebViewActivity 打开协议内容
     *
     * @param policyInfo 协议信息，包含名称和内容URL
     * @param activity 关联的Activity
     */
    fun createSpan(policyInfo: PolicyInfo, activity: BaseActivity): ClickableSpan = object : ClickableSpan() {

        // The network check runs at tap time, so each click sees the current connection state.
        override fun onClick(widget: View) {
            // Any Throwable from the lookup is logged and counted as offline, so the click can't
            // crash.
            val connected = try {
                val cm = BasicConfig.appContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                // A failed cast or no active network leaves info null, which counts as offline.
                val info = cm?.activeNetworkInfo
                // Either state counts as online; for example, a network that is available and
                // still connecting passes.
                info != null && (info.isConnected || (info.isAvailable && info.isConnectedOrConnecting))
            } catch (e: Throwable) {
                KLog.e("PrivacyDialogUtil", "error on getActiveNetworkInfo $e")
                false
            }
            if (connected) {
                // '#' and a value derived from the activity are added as the URL fragment; the
                // base contentUrl is unchanged.
                val uri = Uri.parse(policyInfo.contentUrl + "#" + AppMetaDataUtil.a(activity))
                WebViewActivity.open(activity, uri.toString())
                return
            }
            // Offline taps only log this line and open nothing.
            KLog.i("PrivacyDialogUtil", "no network start webAct")
        }

        // Sets a fixed link color and clears the underline that ClickableSpan draws by default.
        override fun updateDrawState(ds: TextPaint) {
            ds.color = ContextCompat.getColor(activity, 2131099741)
            ds.isUnderlineText = false
        }
    }
}
