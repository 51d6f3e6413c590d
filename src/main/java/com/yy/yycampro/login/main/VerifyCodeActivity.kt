/*
 * An activity where the user types an SMS verification code on an on-screen keypad for the phone
 * number passed in the intent. Each key press fills the next of six code boxes; when the sixth is
 * filled, the boxes are joined into a code and an SMS register-or-login request is sent through
 * LoginUtils. The submit button asks for a new SMS code and restarts the countdown timer.
 * onVerifySuccess returns to home; onVerifyCodeInvalidate and onVerifyFail are called from outside
 * to reset or mark the boxes on lifecycleScope, and onDestroy cancels the timer and detaches listeners from the LoginHandler
 * singleton.
 */
package com.yy.yycampro.login.main

import com.yy.yycampro.login.R
import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import android.os.SystemClock
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.yy.udbauth.AuthEvent
import com.yy.udbauth.AuthRequest
import com.yy.udbauth.AuthSDK
import com.yy.yycampro.baselib.framework.baseview.BaseActivity
import com.yy.yycampro.baselib.utils.ext.showMessage
import com.yy.yycampro.baselib.utils.ext.showToast
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.CommonHelpers
import unnamed.TextUtils2
import unnamed.VerifyCodeTimer

class VerifyCodeActivity : BaseActivity(), View.OnClickListener {

    /**
     * Read from the "extra_phone" extra, or empty if it is absent; used in the hint text, the SMS
     * request and the login request.
     */
    private var phoneNumber = ""
    private var codeViews = arrayOf<TextView>()
    /**
     * Index of the next box to fill, from 0 up to codeViews.size; it always equals the number of
     * filled boxes.
     */
    private var enteredCount = 0
    private var keyButtons = arrayOf<Button>()
    private var deleteButton: Button? = null
    private var submitButton: Button? = null
    private var countDownTimer: CountDownTimer? = null
    var loginListener: LoginHandler.AuthEventListener? = null
    /**
     * Makes sure VerifyCodeLoginListener is registered only once, even when the user enters six
     * digits again after a reset.
     */
    private var requestSent = false
    /**
     * Created on the first submit click and removed in onDestroy; it reports each resent code's
     * outcome and shows the server's reason when sending fails.
     */
    private var loginEventListener: LoginHandler.AuthEventListener? = null

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_code)
        phoneNumber = intent.getStringExtra("extra_phone") ?: ""
        findViewById<TextView>(R.id.verifyCodeHint).text = getString(R.string.verify_code_hint) + "+" + phoneNumber
        findViewById<ImageView>(R.id.backView).setOnClickListener {
            finish()
        }
        codeViews = arrayOf(
            findViewById(R.id.codeView0),
            findViewById(R.id.codeView1),
            findViewById(R.id.codeView2),
            findViewById(R.id.codeView3),
            findViewById(R.id.codeView4),
            findViewById(R.id.codeView5),
        )
        // Each listener reads the digit from the button's text, not from its position, so the
        // order of this array does not affect input.
        keyButtons = arrayOf(
            findViewById(R.id.key1),
            findViewById(R.id.key2),
            findViewById(R.id.key3),
            findViewById(R.id.key4),
            findViewById(R.id.key5),
            findViewById(R.id.key6),
            findViewById(R.id.key7),
            findViewById(R.id.key8),
            findViewById(R.id.key9),
            findViewById(R.id.key0),
        )
        deleteButton = findViewById(R.id.delete)
        submitButton = findViewById(R.id.submit)

        keyButtons.forEach {
            it.setOnClickListener(this)
        }
        deleteButton?.setOnClickListener(this)
        submitButton?.setOnClickListener(this)
        // The countdown starts as soon as the screen opens; the reference is kept so the timer can
        // be cancelled later.
        countDownTimer = VerifyCodeTimer(this).start()
    }

    override fun onDestroy() {
        super.onDestroy()
        KLog.d(TAG, "onDestroy")
        // Cancelling here stops the timer from ticking against a destroyed activity.
        countDownTimer?.cancel()
        loginListener?.let {
            LoginHandler.getInstance().removeOnLoginEvent(it)
        }
        loginEventListener?.let {
            LoginHandler.getInstance().removeOnLoginEvent(it)
            loginEventListener = null
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.key0,
            R.id.key1,
            R.id.key2,
            R.id.key3,
            R.id.key4,
            R.id.key5,
            R.id.key6,
            R.id.key7,
            R.id.key8,
            R.id.key9 -> {
                val key = (v as Button).text.toString().trim()
                // Once all six boxes are full, further key presses are ignored until a delete or a
                // reset.
                if (enteredCount < codeViews.size) {
                    codeViews[enteredCount].text = key
                    codeViews[enteredCount].background = getDrawable(R.drawable.shape_verify_code_bg_verified)
                    // For example, after the fifth digit enteredCount is 5 and box 5 becomes
                    // active; after the sixth it is 6, equal to the size, so the login branch
                    // runs.
                    enteredCount++
                    if (enteredCount < codeViews.size) {
                        codeViews[enteredCount].background = getDrawable(R.drawable.shape_verify_code_bg_active)
                    } else {
                        // 得到验证码，开始登录
                        val code = StringBuilder().apply {
                            codeViews.forEach {
                                append(it.text)
                            }
                        }.toString()
                        TextUtils2.logConcat("verifyCodeLogin ", phoneNumber, ", ", code, TAG)
                        if (!requestSent) {
                            requestSent = true
                            LoginUtils.registerLoginListener(VerifyCodeLoginListener(this))
                        }
                        LoginReporter.reportLoginStart("sms")
                        // A request goes out every time the sixth digit lands, each with a freshly
                        // generated context suffix.
                        LoginUtils.sendAuthRequest(AuthRequest.SmsRegloginReq(phoneNumber, code, "SmsReglogin_" + AuthSDK.generateContext()))
                    }
                }
            }

            R.id.delete -> {
                if (enteredCount > 0) {
                    // First repaints every box from its text (filled as verified, empty as
                    // default), which clears any active or error styling.
                    codeViews.forEach {
                        if (it.text.isNotEmpty()) {
                            it.background = getDrawable(R.drawable.shape_verify_code_bg_verified)
                        } else {
                            it.background = getDrawable(R.drawable.shape_verify_code_bg_default)
                        }
                    }
                    // For example, with 3 digits entered the count drops to 2, box 2 is cleared
                    // and marked active, and box 1 stays verified.
                    enteredCount--
                    codeViews[enteredCount].text = ""
                    if (enteredCount == 0) {
                        codeViews[enteredCount].background = getDrawable(R.drawable.shape_verify_code_bg_active)
                    } else {
                        codeViews[enteredCount].background = getDrawable(R.drawable.shape_verify_code_bg_active)
                        if (enteredCount > 0) {
                            codeViews[enteredCount - 1].background = getDrawable(R.drawable.shape_verify_code_bg_verified)
                        }
                    }
                }
            }

            R.id.submit -> {
                // 发送验证码
                if (loginEventListener == null) {
                    loginEventListener = LoginHandler.AuthEventListener { event ->
                        if (event !is AuthEvent.SendSmsEvent) return@AuthEventListener
                        LoginReporter.reportSmsSendResult("resend", event.description ?: "", event.errCode, event.errCode == 0)
                        if (event.errCode != 0) lifecycleScope.launch { showMessage(event.description, false) }
                    }
                    LoginHandler.getInstance().addOnLoginEvent(loginEventListener!!)
                }
                // Stores the send start time on LoginReporter for later reporting.
                LoginReporter.smsSendStartTime = SystemClock.elapsedRealtime()
                LoginUtils.sendSmsCode(phoneNumber)
                countDownTimer = VerifyCodeTimer(this).start()
            }
        }
    }

    /**
     * 验证码不对
     */
    fun onVerifyCodeInvalidate(errorCode: Int) {
        // lifecycleScope runs the block on the main dispatcher and cancels it when the activity is
        // destroyed.
        lifecycleScope.launch {
            // Error codes 1000013 and 1000014 each have their own message; any other code gets the
            // generic invalid message.
            val toast = when (errorCode) {
                1000013 -> {
                    getString(R.string.verify_code_invalidate_error)
                }
                1000014 -> {
                    getString(R.string.verify_code_invalidate_usered)
                }
                else -> {
                    getString(R.string.verify_code_invalidate)
                }
            }
            toast.showToast(true)
            // The toast is still shown while the activity is finishing, but the views are left
            // alone.
            if (isFinishingOrDestroyed()) return@launch
            countDownTimer?.cancel()
            // 清空验证码
            codeViews.forEach {
                it.text = ""
                it.background = getDrawable(R.drawable.shape_verify_code_bg_default)
            }
            // Input restarts at the first box, and the submit button is enabled again so a new
            // code can be requested.
            enteredCount = DEFAULT_INDEX
            codeViews[DEFAULT_INDEX].background = getDrawable(R.drawable.shape_verify_code_bg_active)
            val text = getString(R.string.verify_code_invalidate)
            updateSubmitButton(true, text)
        }
    }

    /**
     * Keeps the enabled state, background and label of the submit button in step.
     */
    private fun updateSubmitButton(isEnable: Boolean, text: String) {
        submitButton?.isEnabled = isEnable
        submitButton?.background = getDrawable(if (isEnable) R.drawable.shape_button_bg else R.drawable.shape_button_bg_disabled)
        submitButton?.text = text
    }

    /**
     * 验证码错误
     */
    /**
     * 验证码登录成功，回到首页
     */
    fun onVerifySuccess() {
        LoginUtils.jumpBackToHomeActivity()
        finish()
    }

    fun onVerifyFail() {
        lifecycleScope.launch {
            getString(R.string.verify_code_error).showToast(false)
            if (isFinishingOrDestroyed()) return@launch
            // 验证码框使用码错误的背景
            codeViews.forEach {
                if (it.text.isNotEmpty()) {
                    it.background = getDrawable(R.drawable.shape_verify_code_bg_error)
                }
            }
        }
    }

    /**
     * Public so that callers outside the activity can check it before touching its views.
     */
    fun isFinishingOrDestroyed(): Boolean {
        return isFinishing || isDestroyed
    }

    companion object {
        /**
         * Index of the first box, used when input is reset.
         */
        const val DEFAULT_INDEX = 0
        private const val TAG = "VerifyCodeActivity"
    }
}
