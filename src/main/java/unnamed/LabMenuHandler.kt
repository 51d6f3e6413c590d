/*
 * Carries out one lab screen menu action per click, chosen by the menuIndex fixed at construction.
 * Indices 0 to 6 open a custom URL prompt, web pages, sample one- and two-button dialogs, web
 * dialog fragments or a payment type picker. Any other index shows the VIP guide dialog, oriented
 * by the activity's current configuration.
 */
package unnamed

import android.app.AlertDialog
import android.content.res.Configuration
import android.text.InputType
import android.view.View
import android.widget.EditText
import com.yy.mobile.framework.revenuesdk.payapi.PayType
import com.yy.yycampro.baselib.framework.webview.WebViewActivity
import com.yy.yycampro.baselib.framework.webview.WebViewCenterDialogFragment
import com.yy.yycampro.baselib.framework.webview.WebViewHeightDialogFragment
import com.yy.yycampro.baselib.utils.env.lab.LabActivity
import tv.athena.klog.api.KLog

class LabMenuHandler(val activity: LabActivity, val menuIndex: Int) : (@ParameterName(name = "it") View) -> Unit {
    override fun invoke(view: View) {
        when (menuIndex) {
            0 -> {
                val editText = EditText(activity)
                editText.setSingleLine(true)
                editText.setHint("请输入网址")
                editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
                editText.setText(
                    CommonPrefs.getInstance()?.prefs?.getString(activity.customWebUrlKey, null) ?: ""
                )
                // Places the cursor after the prefilled text.
                editText.setSelection(editText.text?.length ?: 0)
                AlertDialog.Builder(activity)
                    .setTitle("打开自定义web")
                    .setView(editText)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确认", null)
                    .create().apply {
                        // Both buttons are created with null listeners; once the dialog appears,
                        // confirm remembers the typed address and opens it, keeping the dialog up
                        // while the field is blank.
                        val dialog = this
                        setOnShowListener {
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                                val url = editText.text?.toString()?.trim().orEmpty()
                                if (url.isNotEmpty()) {
                                    CommonPrefs.getInstance()?.putString(activity.customWebUrlKey, url)
                                    WebViewActivity.open(activity, url)
                                    dialog.dismiss()
                                }
                            }
                        }
                    }.show()
            }

            1 -> {
                WebViewActivity.open(
                    activity,
                    "https://webtest.example/app_doc/#/index"
                )
            }

            2 -> {
                DialogHelper.showOneButtonDialog(
                    activity.supportFragmentManager,
                    "title",
                    "单按钮弹窗",
                    btnString = "哈哈哈",
                    confirmRunnable = { KLog.i("LabActivity", "one button dialog confirmed") }
                )
            }

            3 -> {
                DialogHelper.showTwoButtonDialog(
                    activity.supportFragmentManager,
                    "",
                    "单按钮弹窗",
                    true,
                    "哈哈哈",
                    "取消取消",
                    { KLog.i("LabActivity", "two button dialog confirmed") }
                )
            }

            4 -> {
                WebViewCenterDialogFragment.getInstance("https://www.baidu.com", cornerRadius = 20).show(
                    activity.supportFragmentManager,
                    "btnCenterWebDialog"
                )
            }

            5 -> {
                val names =
                    arrayOf<CharSequence>("支付宝", "微信", "Google")
                // names and payTypes are parallel arrays. Keep their order matched, because the
                // item listener receives only the tapped row index.
                val payTypes = arrayOf(
                    PayType.ALI_PAY,
                    PayType.WECHAT_PAY,
                    PayType.GOOGLE_PLAY
                )
                AlertDialog.Builder(activity)
                    .setTitle("选择支付方式")
                    .setItems(names, PayTypeItemClickListener(activity, payTypes))
                    .setNegativeButton("取消", null)
                    .show()
            }

            6 -> {
                WebViewHeightDialogFragment.getInstance(
                    "file:///android_asset/testPay.html",
                    70, 1
                )
                    .show(
                        activity.supportFragmentManager,
                        "btnPayTestPage"
                    )
            }

            else -> {
                // Reached for every index other than 0 to 6. The landscape flag reflects the
                // orientation at click time, and nothing happens when getVipService returns null.
                ServiceAccessor.getVipService()?.showVipGuideDialog(
                    8,
                    activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                )
            }
        }
    }
}
