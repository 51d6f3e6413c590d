/*
 * Validates an amount typed into inputField and fills the linked views after every edit. An empty
 * field clears amountView and disables rateView, and a lone 0 is cleared from the field.
 * Otherwise, rateView is enabled only when the value lies between 0.1 and
 * BufferSizeConfig.getBufferSize(), inclusive. The value is then multiplied by the rate for
 * rateType and shown in amountView, and totalView takes a colour chosen by the same check.
 */
package unnamed

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.yy.yycampro.R

/**
 * 金额输入框的校验器
 */
class AmountTextWatcher(
        val inputField: EditText,
        val amountView: TextView?,
        val rateView: TextView?,
        val rateType: Int,
        val totalView: TextView?,
        val activity: Activity
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(editable: Editable?) {
        val amountTarget = amountView
        val rateTarget = rateView
        if (editable == null || editable.toString() == "") {
            if (amountTarget != null) {
                amountTarget.text = ""
            }
            if (rateTarget != null) {
                rateTarget.isEnabled = false
            }
        } else {
            //初始0特殊处理
            if (editable.toString() == "0") {
                // Clearing the field stops an amount from starting with 0. If this watcher is
                // attached to inputField, the change re-enters afterTextChanged with empty text.
                inputField.setText("")
                if (rateTarget != null) {
                    rateTarget.isEnabled = false
                }
            } else {
                //校验并联动填充目标值
                val volume = AmountFormatter.parse(editable.toString())
                var check: Boolean = ! (volume < 0.1 || volume > BufferSizeConfig.getBufferSize())
                if (rateTarget != null) {
                    rateTarget.isEnabled = check
                }
                val amount = AmountFormatter.parse(editable.toString()) * RateProvider.getRate(rateType)
                // Example with a rate of 100: an input of 250 gives 25000, shown as
                // AmountFormatter.format(2.5) followed by 万, while an input of 50 gives 5000,
                // shown as 5000. Below 10000 the value is truncated, so 12.7 shows as 12.
                if (amount >= 10000) {
                    val amountStr = AmountFormatter.format(amount / 10000) + "万"
                    if (amountTarget != null) {
                        amountTarget.text = amountStr
                    }
                } else {
                    if (amountTarget != null) {
                        amountTarget.text = amount.toInt().toString()
                    }
                }
                val color = if ( check) R.color.color_FFFF_2843 else R.color.color_E6FF_2433
                if (totalView != null) {
                    totalView.setTextColor(activity.resources.getColor(color))
                }
            }
        }
    }
}
