/*
 * Watches the phone field of the login screen. The number itself is read and checked when the
 * login button is pressed; edits are only logged (length, not the digits).
 */
package unnamed

import android.text.Editable
import android.text.TextWatcher
import com.yy.yycampro.login.main.LoginActivity
import tv.athena.klog.api.KLog

class LoginTextWatcher(val activity: LoginActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        KLog.d("LoginActivity", "phone input length=${s?.length ?: 0}")
    }
}
