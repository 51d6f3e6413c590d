/*
 * Styles the span in the app's primary color with no underline. When clicked, it opens the
 * policy's content URL in a web view, but only if the device reports an active network. With no
 * network, or if the network lookup throws, it only writes a log line.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import androidx.core.content.ContextCompat

import com.yy.yycampro.baselib.framework.webview.WebViewActivity

import tv.athena.klog.api.KLog
import com.yy.yycampro.baselib.R

class PrivacyLinkSpan(val link: PolicyInfo, private val activity: Activity) :
    ClickableSpan() {
    override fun updateDrawState(ds: TextPaint) {
        ds.color = ContextCompat.getColor(activity, R.color.finance_ux_color_colorPrimary)
        ds.isUnderlineText = false
    }

    override fun onClick(widget: View) {

        var hasNetwork = false
        try {
            val cm =
                AppContextHolder.getAppContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val nif = cm?.activeNetworkInfo
            if (nif != null) {
                // Counts as online when the network is connected, or when it is both available and
                // connecting.
                if (nif.isConnected || (nif.isAvailable && nif.isConnectedOrConnecting)) hasNetwork =
                    true
            }
        } catch (t: Throwable) {
            hasNetwork = false
            KLog.e("PrivacyDialogUtil", "error on getActiveNetworkInfo $t")
        }

        if (hasNetwork) {
            // The channel is appended as a URL fragment after "#": a contentUrl ending in /policy
            // with channel abc becomes .../policy#abc.
            val uri = Uri.parse(link.contentUrl + "#" + AppMetadataUtil.getChannel())
            WebViewActivity.open(activity, uri.toString())
        } else {
            KLog.i("PrivacyDialogUtil", "no network start webAct")
        }
    }
}
