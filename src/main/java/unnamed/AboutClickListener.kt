/*
 * Rows of the about screen: the first opens the privacy policy, the second the user agreement,
 * each in the in-app web view.
 */
package unnamed

import android.view.View
import com.yy.yycampro.baselib.framework.webview.WebViewActivity
import com.yy.yycampro.person.main.person.AboutActivity

class AboutClickListener(val activity: AboutActivity, val row: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val urls = ServerUrls2.get()
        WebViewActivity.open(activity, if (row == 1) urls.privacyPolicyUrl else urls.userAgreementUrl)
    }
}
