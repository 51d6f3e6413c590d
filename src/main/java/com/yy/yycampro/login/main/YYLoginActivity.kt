/*
 * YY account sign-in screen, opened from the login screen: account and password fields, a
 * password visibility toggle and a login button that is enabled only when both fields are filled.
 * The password goes out as a SHA-1 hash in a udb password login request; AccountLoginListener
 * waits for the answer and a failure is shown with the server's reason.
 */
package com.yy.yycampro.login.main

import android.os.Bundle
import android.text.InputType
import androidx.core.widget.doAfterTextChanged
import com.yy.udbauth.AuthRequest
import com.yy.udbauth.AuthSDK
import com.yy.yycampro.baselib.framework.baseview.BaseActivity
import com.yy.yycampro.baselib.utils.ext.showMessage
import com.yy.yycampro.login.databinding.ActivityYyLoginBinding
import java.security.MessageDigest
import tv.athena.klog.api.KLog
import unnamed.LoginClickListener
import unnamed.LoginTextChangeHandler

class YYLoginActivity : BaseActivity() {

    companion object {
        private const val TAG = "YYLoginActivity"

        /** Read by helpers to make sure this class is initialised. */
        @JvmField
        val classInitMarker = 0
    }

    var binding: ActivityYyLoginBinding? = null

    /**
     * Every assignment re-renders, so changes are made with copy() on the whole state and the
     * button and password field follow at once.
     */
    var formState = YYLoginFormState(account = "", password = "", passwordVisible = false, submitting = false)
        set(value) {
            field = value
            // Before onCreate inflates the views, render() returns early because binding is still
            // null, which is why onCreate calls it once at the end.
            render()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val b = ActivityYyLoginBinding.inflate(layoutInflater)
        binding = b
        setContentView(b.root)
        b.backImageView.setOnClickListener(LoginClickListener(this, 0))
        b.passwordShowImageView.setOnClickListener(LoginClickListener(this, 1))
        b.usernameEditText.doAfterTextChanged { LoginTextChangeHandler(this, 0).invoke(it) }
        b.passwordEditText.doAfterTextChanged { LoginTextChangeHandler(this, 1).invoke(it) }
        b.loginButton.setOnClickListener(LoginClickListener(this, 3))
        render()
    }

    private fun render() {
        val b = binding ?: return
        b.loginButton.isEnabled = formState.canSubmit
        val type = if (formState.passwordVisible) {
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        } else {
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        // The input type is only reassigned when visibility actually changed, and the cursor is
        // then put back at the end of the text.
        if (b.passwordEditText.inputType != type) {
            b.passwordEditText.inputType = type
            b.passwordEditText.setSelection(b.passwordEditText.text.length)
        }
    }

    fun submitLogin() {
        // Submitting is set, and the screen re-rendered, before the request is sent.
        if (!formState.canSubmit) return
        formState = formState.copy(submitting = true)
        LoginReporter.reportLoginStart("yy")
        // The context tags this request; the listener registered with it hands the answer through
        // LoginActivityCallback kind 1, which runs onLoginResult on the main thread.
        // LoginReportListener reports only "ThirdPartyLogin_" contexts, so this login reports its
        // own result.
        val context = "YYLogin_" + AuthSDK.generateContext()
        LoginHandler.getInstance().addOnLoginEvent(AccountLoginListener(context, LoginActivityCallback(this, 1)))
        val code = LoginUtils.sendAuthRequest(
            AuthRequest.LoginReq(formState.account, sha1(formState.password), 0, "", context)
        )
        KLog.i(TAG, "submitLogin send code=$code")
        // A non-zero code means the request was not sent, so it becomes a failed result that
        // unlocks the form at once.
        if (code != 0) {
            onLoginResult(LoginResultHolder.LoginResult(success = false, errorCode = code))
        }
    }

    /**
     * Reached both from a refused send and from the listener's answer. On failure without a
     * description, code 5 shows "登录失败(5)".
     */
    internal fun onLoginResult(result: LoginResultHolder.LoginResult) {
        KLog.i(TAG, "onLoginResult $result")
        LoginReporter.reportLoginResult(result.errorCode, result.success)
        if (result.success) {
            finish()
            return
        }
        formState = formState.copy(submitting = false)
        showMessage(result.description ?: "登录失败(${result.errorCode})", false)
    }

    /**
     * Each of the 20 digest bytes becomes two lowercase hex digits, giving 40 characters; a
     * negative byte such as -1 formats as "ff".
     */
    private fun sha1(text: String): String =
        MessageDigest.getInstance("SHA-1").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
