/*
 * One click listener serves several rows of the person screen, with action choosing what a click
 * does: scan login, closing the screen, account management, the help and privacy web pages,
 * feedback, or a join-group dialog. Each branch logs or reports the click before acting, and all
 * navigation starts from the activity passed in.
 */
package unnamed

import android.content.Intent
import android.view.View
import com.yy.yycampro.baselib.framework.webview.WebViewActivity
import com.yy.yycampro.baselib.utils.ext.showToast
import com.yy.yycampro.person.main.person.AccountManageActivity
import com.yy.yycampro.person.main.person.FeedbackActivity
import com.yy.yycampro.person.main.person.PersonBaseActivity
import com.yy.yycampro.person.main.person.ScanLoginActivity
import tv.athena.klog.api.KLog

class PersonClickListener(
    val activity: PersonBaseActivity,
    val action: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                KLog.i("PersonActivity", "click scan login")
                StatisticsReporter2.reportEvent("60143529", null)
                val state = activity.loginService.getLoginStateFlow().value
                // Scan login opens only for a signed-in user; while sign-in is in progress a toast
                // is shown, and any other state starts the login flow instead.
                if (state is LoginState.LoggedIn) {
                    activity.startActivity(Intent(activity, ScanLoginActivity::class.java))
                } else if (state is LoginState.LoginInProgress) {
                    showToast(2131886651)
                } else {
                    activity.loginService.login(activity)
                }
            }

            1 -> activity.finish()

            2 -> {
                KLog.i("PersonActivity", "click username, open account manage")
                StatisticsReporter2.reportEvent("60143530", mapOf("click_pstn" to "0"))
                activity.activityLauncher.launch(Intent(activity, AccountManageActivity::class.java))
            }

            3 -> {
                PersonBaseActivity.reportReplacementEvent("user/help/open", "Me_Row_HelpGuide")
                WebViewActivity.open(activity, UrlConfigHolder.instance.helpsUrl)
            }

            4 -> {
                PersonBaseActivity.reportReplacementEvent("user/privacy/open", "Me_Row_PrivacyPolicy")
                WebViewActivity.open(activity, UrlConfigHolder.instance.privacyPolicyUrl)
            }

            5 -> {
                PersonBaseActivity.reportReplacementEvent("user/feedback/open", "Me_Row_Feedback")
                activity.startActivity(Intent(activity, FeedbackActivity::class.java))
            }

            else -> {
                // Any action other than 0 through 5 lands here and shows the join-group dialog.
                PersonBaseActivity.reportReplacementEvent("user/community/open", "Me_Row_JoinOurGroup")
                val supportFragmentManager = activity.supportFragmentManager
                val title = activity.getString(2131886641)
                val content = activity.getString(2131886643)
                val contact = activity.getString(2131886642)
                // Confirming copies the group contact and says so.
                DialogHelper.showOneButtonDialog(
                    supportFragmentManager,
                    title,
                    content.replace("%@", contact),
                    btnString = activity.getString(2131886137),
                    confirmRunnable = { DispatchingThunk(activity, 5).invoke() }
                )
            }
        }
    }
}
