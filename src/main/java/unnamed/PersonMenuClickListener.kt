/*
 * Handles clicks on the person-page menu rows, with each listener bound to one fixed row index.
 * Each click reports the row through reportItemClick and then opens the matching page. Index 0
 * opens the third-party data-sharing list in a WebView. Index 1 opens account recovery with the
 * login web token and app id. Index 2 opens the privacy SDK's list page, and any other index opens
 * AboutActivity.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.view.View

import com.yy.sec.yyprivacysdk.PrvDataManager
import com.yy.sec.yyprivacysdk.ui.IDoubleListCallBack
import com.yy.yycampro.baselib.api.login.ILoginService
import com.yy.yycampro.baselib.framework.webview.WebViewActivity
import com.yy.yycampro.person.main.person.AboutActivity
import com.yy.yycampro.person.main.person.PersonActivity
import com.yy.yycampro.person.main.person.PersonBaseActivity

class PersonMenuClickListener(
        private val activity: PersonActivity,
        private val index: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The activity serves as the Context for both the privacy SDK call and startActivity.
        val context: Context = activity
        when (index) {
            0 -> {
                PersonBaseActivity.reportReplacementEvent("user/privacy_list/open", "第三方信息共享清单")
                WebViewActivity.open(
                        activity,
                        UrlConfigHolder.instance.thirdShareListUrl,
                )
            }

            1 -> {
                PersonBaseActivity.reportReplacementEvent(
                    "user/account_recovery/open",
                    "第三方登录账号找回（微信）",
                )
                UrlConfigHolder.instance
                val service: ILoginService? = ServiceLocator.get(ILoginService::class.java)
                // If ILoginService is not found or has no token, an empty token is used and the
                // page still opens.
                val webToken = service?.getWebToken() ?: ""
                WebViewActivity.open(
                    activity,
                    "https://thirdlogin.vendor.example/platform/migrate/recover_account.do?token=" + webToken +
                        "&appid=" + AppConfigs.instance.appId,
                )
            }

            2 -> {
                PersonBaseActivity.reportReplacementEvent("user/privacy_list/open", "Me_Row_YYPrivacy")
                // The status the privacy SDK reports back is not used.
                PrvDataManager.gotoDoubleListUserPage(
                    context,
                    IDoubleListCallBack { _, _ -> })
            }

            else -> {
                // Any index other than 0, 1 or 2, including a negative one, reaches this branch.
                PersonBaseActivity.reportReplacementEvent("user/about/open", "Me_Row_AboutYycamPro")
                context.startActivity(
                        Intent(
                                context,
                                AboutActivity::class.java
                        )
                )
            }
        }
    }

}
