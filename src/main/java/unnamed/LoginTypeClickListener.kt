/*
 * Dispatches clicks on the login screen by optionId. The values 6, 5, 4 and 2, and any value
 * outside 0 to 6, choose a login method; 3 toggles the one-key layout, 1 toggles the privacy
 * checkbox and 0 opens the area-code picker. Every login-method branch follows the same order: it
 * records the login type, then reports the selection with the current agreed flag. If the terms
 * are not agreed, it hands off to checkPrivacy with its own pair of actions and stops; only with
 * agreement does it start the login. All state read and written lives on the LoginActivity.
 */
package unnamed

import com.yy.yycampro.login.main.LoginActivityCallback
import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.yy.yycampro.baselib.utils.LoginType
import com.yy.yycampro.baselib.utils.LoginTypeUtils
import com.yy.yycampro.baselib.utils.publessconfig.PublessConfigUtils
import com.yy.yycampro.login.main.BdPassAdapter
import com.yy.yycampro.login.main.LoginActivity
import com.yy.yycampro.login.main.LoginReporter
import com.yy.yycampro.login.main.YYLoginActivity
import tv.athena.klog.api.KLog
import com.yy.yycampro.login.main.AreaCodePickerDialog

class LoginTypeClickListener(
    val loginActivity: LoginActivity,
    val optionId: Int
) : View.OnClickListener {
    override fun onClick(clickView: View?) {
        when (optionId) {
            6 -> {
                KLog.i("LoginActivity", "QQ Login onClick")
                LoginTypeUtils.saveLoginType(LoginType.QQ)
                // Reporting comes before the agreement check, so a selection is reported even when
                // the privacy prompt holds the login back.
                LoginReporter.reportLoginMethodSelect("qq", null, loginActivity.agreed)
                if (!loginActivity.agreed) {
                    loginActivity.checkPrivacy(PrivacyAgreedAction(loginActivity, 0), PrivacyDialogAction(15))
                    return
                }
                loginActivity.loginWithQq()
            }
            5 -> {
                KLog.i("LoginActivity", "Baidu Login onClick")
                LoginTypeUtils.saveLoginType(LoginType.BAIDU)
                LoginReporter.reportLoginMethodSelect("baidu", null, loginActivity.agreed)
                if (!loginActivity.agreed) {
                    loginActivity.checkPrivacy(PrivacyAgreedAction(loginActivity, 1), PrivacyDialogAction(16))
                    return
                }
                LoginReporter.reportLoginStart("baidu")
                // This branch reports the login start and calls the adapter with the application
                // context and its own callback, instead of calling a LoginActivity method.
                BdPassAdapter.login(loginActivity.applicationContext, BdPassLoginCallback())
            }
            4 -> {
                KLog.i("LoginActivity", "WeChat Login onClick")
                LoginTypeUtils.saveLoginType(LoginType.WECHAT)
                LoginReporter.reportLoginMethodSelect("wechat", null, loginActivity.agreed)
                if (!loginActivity.agreed) {
                    loginActivity.checkPrivacy(PrivacyAgreedAction(loginActivity, 4), PrivacyDialogAction(19))
                    return
                }
                loginActivity.loginWithWechat()
            }
            3 -> {
                LoginReporter.reportLoginMethodSelect("sms", "otherMobile", loginActivity.agreed)
                // Passes the negation of oneKeyAvailable. This branch records no login type and
                // never checks agreement.
                loginActivity.adjustLayoutForOneKey(!LoginActivity.oneKeyAvailable)
            }
            2 -> {
                LoginTypeUtils.saveLoginType(LoginType.PHONE)
                // The reported method follows the current oneKeyMode: "oneKey" when true, "sms"
                // otherwise.
                LoginReporter.reportLoginMethodSelect(
                    if (loginActivity.oneKeyMode) "oneKey" else "sms",
                    null,
                    loginActivity.agreed
                )
                if (!loginActivity.agreed) {
                    loginActivity.checkPrivacy(PrivacyAgreedAction(loginActivity, 3), PrivacyDialogAction(18))
                    return
                }
                loginActivity.login()
            }
            1 -> {
                KLog.i("LoginActivity", "check box click")
                // Only the inverted flag is reported and passed to updateAgreementIcon. agreed
                // itself is not assigned here.
                val current = !loginActivity.agreed
                LoginReporter.reportPrivacyToggle("checkbox", current)
                loginActivity.updateAgreementIcon(current)
            }
            0 -> {
                KLog.i("LoginActivity", "phoneAreaCode click")
                // A picked row goes to the activity's area-code callback, which takes its udb code
                // as the phone prefix and its number lengths.
                val onSelected = LoginActivityCallback(loginActivity, 3)
                val dialog = AreaCodePickerDialog(loginActivity, onSelected)
                // Set before the rows are built, since each row's highlight compares against this
                // value.
                dialog.areaCode = loginActivity.countryCode
                // 只保留展示码、名称、udb 码都齐全的区号，号码长度只保留正数
                val items = PublessConfigUtils.loginCountryCodeFlow.value?.countries?.mapNotNull { code ->
                    val displayCode = code.displayCode
                    val name = code.name
                    val udbCode = code.udbCode
                    // For example, numberLengths [11, 0, -1] becomes [11] and a null list becomes
                    // empty. A null config or country list gives an empty result.
                    if (!displayCode.isNullOrEmpty() && !name.isNullOrEmpty() && !udbCode.isNullOrEmpty()) {
                        AreaCodePickerDialog.AreaCodeItem(
                            displayCode,
                            name,
                            udbCode,
                            code.numberLengths?.filter { it > 0 } ?: emptyList()
                        )
                    } else {
                        null
                    }
                } ?: emptyList()
                // With no usable entries, the picker is not shown at all, and the case is only
                // logged.
                if (items.isEmpty()) {
                    KLog.i("AreaCodePickerDialog", "show: login_country_code 为空，不弹出区号选择")
                } else {
                    // show() runs before the lookup because a Dialog creates its content view on
                    // its first show.
                    dialog.show()
                    val container = dialog.findViewById<LinearLayout>(2131362881)
                    if (container != null) {
                        // The container is cleared before one row per item is added, in config
                        // order.
                        container.removeAllViews()
                        for (item in items) {
                            val displayCode = item.displayCode
                            val itemView = dialog.layoutInflater.inflate(2131558639, container, false)
                            val nameView = itemView.findViewById<TextView>(2131363771)
                            val codeView = itemView.findViewById<TextView>(2131363770)
                            nameView.text = item.name
                            codeView.text = displayCode
                            // 当前选中的区号高亮加粗
                            val selected = item.udbCode == dialog.areaCode
                            val color = if (selected) -15066578 else -6710887
                            nameView.setTextColor(color)
                            codeView.setTextColor(color)
                            val style = if (selected) Typeface.BOLD else Typeface.NORMAL
                            nameView.setTypeface(null, style)
                            codeView.setTypeface(null, style)
                            // A row tap hands its item on, shows its display code and closes the
                            // picker.
                            itemView.setOnClickListener {
                                onSelected(item)
                                loginActivity.binding?.tvServer?.text = displayCode
                                dialog.dismiss()
                            }
                            container.addView(itemView)
                        }
                    }
                }
            }
            else -> {
                // Reached for any optionId not matched above. After agreement it opens
                // YYLoginActivity as a new screen.
                KLog.i("LoginActivity", "YY Login onClick")
                LoginTypeUtils.saveLoginType(LoginType.YY)
                LoginReporter.reportLoginMethodSelect("yy", null, loginActivity.agreed)
                if (!loginActivity.agreed) {
                    loginActivity.checkPrivacy(PrivacyAgreedAction(loginActivity, 2), PrivacyDialogAction(17))
                    return
                }
                loginActivity.startActivity(Intent(loginActivity, YYLoginActivity::class.java))
            }
        }
    }
}
