/*
 * Makes a policy link on the login screen clickable. A click reports a metric tagged
 * userAgreement, privacy or unknown, found by comparing the span's url with the configured URLs.
 * It then opens the url in a web view with the channel appended after "#". The link is drawn in
 * the login colour without an underline.
 */
package unnamed

import android.net.Uri
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import androidx.core.content.ContextCompat

import com.yy.yycampro.baselib.framework.webview.WebViewActivity
import com.yy.yycampro.login.main.LoginActivity
import com.yy.yycampro.baselib.R

class PolicyLinkSpan(
    activity: LoginActivity,
    private val url: String,
    private val simpleFragment: LoginActivity
) : ClickableSpan() {

    override fun onClick(widget: View) {
        LoginActivity.currentActivity
        ServerUrls2.get()

        val userAgreementUrl = ServerUrls2.instance.userAgreementUrl
        val privacyUrl = ServerUrls2.instance.privacyPolicyUrl
        // The match uses exact string equality, so a url that differs in any character, even a
        // trailing slash, is reported as "unknown".
        val policyType = when (url) {
            userAgreementUrl -> "userAgreement"
            privacyUrl -> "privacy"
            else -> "unknown"
        }
        MetricsReportUtils.reportReturnCodeWithDefaults(
            6,
            "auth/privacy/link/open",
            0L,
            null,
            hashMapOf("policy" to policyType)
        )

        val webUrl = url + "#${AppMetadataUtil.getChannel()}"
        WebViewActivity.open(simpleFragment, Uri.parse(webUrl).toString())
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = ContextCompat.getColor(simpleFragment, R.color.login_color)
        ds.isUnderlineText = false
    }
}
