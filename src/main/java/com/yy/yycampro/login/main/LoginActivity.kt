/*
 * Runs the login screen. It inflates the layout, plays a muted looping background video, turns the
 * policy names in the agreement text into links, and shows either a one-key panel or a
 * phone-number panel depending on whether BdPassAdapter holds a cached account. Click handlers are
 * attached in onCreate, and the one-key/SMS, WeChat and QQ login methods each report their start
 * through LoginReporter. The show time stored in onCreate is read again in onDestroy, which, when
 * no login succeeded, reports a cancel, logs out of BdPass and tells the login service the attempt
 * failed.
 */
package com.yy.yycampro.login.main

import android.app.Dialog
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.baidu.sapi2.PassportSDK
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.tauth.Tencent
import com.yy.yycampro.baselib.api.home.IHomeService
import com.yy.yycampro.baselib.api.login.ILoginService
import com.yy.yycampro.baselib.framework.baseview.BaseActivity
import com.yy.yycampro.baselib.utils.ext.showMessage
import com.yy.yycampro.baselib.utils.ext.showMessageRes
import com.yy.yycampro.baselib.utils.ext.showToast
import com.yy.yycampro.login.R
import com.yy.yycampro.login.databinding.ActivityLoginBinding
import com.yy.yycampro.login.impl.LoginServiceImpl
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.AppContextHolder
import unnamed.AxisCenter
import unnamed.BDPassOneKeyLoginCallback
import unnamed.CaseSupplier
import unnamed.CommonHelpers
import unnamed.CoroutineScopes
import unnamed.DialogHelper
import unnamed.LogFormatter
import unnamed.LogUtil
import unnamed.LoginFocusListener
import unnamed.LoginTextWatcher
import unnamed.LoginTypeClickListener
import unnamed.MetricsReportUtils
import unnamed.PolicyLinkSpan
import unnamed.PrivacyDialogListener
import unnamed.QqLoginListener
import unnamed.ServerUrls2
import unnamed.SwitchDispatcher2

class LoginActivity : BaseActivity() {

    companion object {
        // 持有 Activity 弱引用，避免泄漏
        var currentActivity: WeakReference<LoginActivity>? = null

        // 静态变量记录是否有 BDPass 一键登录授权
        val oneKeyAvailable: Boolean = BdPassAdapter.cachedAccount.length > 0

        // 按 dp 设置底部外边距
        @JvmStatic
        fun setBottomMarginDp(view: View, dp: Int) {
            // The cast requires the view to sit in a parent whose layout params are
            // MarginLayoutParams; any other params type throws ClassCastException.
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            // Uses the system display density and truncates the result, e.g. 20 dp at density 2.75
            // gives 55 px.
            val marginPx = (dp * Resources.getSystem().displayMetrics.density).toInt()
            params.bottomMargin = marginPx
            // Re-assigning the params is what triggers a new layout pass; changing bottomMargin
            // alone would not.
            view.layoutParams = params
        }
    }

    var binding: ActivityLoginBinding? = null
    var playerView: PlayerView? = null
    var player: ExoPlayer? = null
    /**
     * Kept in step with the checkbox image only through updateAgreementIcon.
     */
    var agreed = false
    var loginTimer: Dialog? = null
    /**
     * Starts from the static one-key flag, but adjustLayoutForOneKey can later change it, and
     * login() branches on this copy.
     */
    var oneKeyMode = oneKeyAvailable
    var countryCode = "0086"
    /**
     * Allowed lengths for the trimmed phone input; an empty list turns the length check in login()
     * off.
     */
    var phoneList: List<Int> = listOf(11)
    /**
     * Set only after LoginUtils.sendSmsCode returns 0, so it holds the last number a code was sent
     * to.
     */
    var phoneNumber = ""
    var loginReceiver: SendSmsListener? = null
    /**
     * Guards the SendSmsListener registration in login() so that repeated sends on the same screen
     * add it only once.
     */
    var bccReg = false

    fun updateAgreementIcon(isAgreed: Boolean) {
        agreed = isAgreed
        if (agreed) {
            binding?.imgCheckbox?.setImageResource(R.drawable.icon_select)
        } else {
            binding?.imgCheckbox?.setImageResource(R.drawable.icon_unselect)
        }
    }

    private suspend fun sendWeChatAuthRequest(manager: WeChatManager, req: SendAuth.Req) {
        manager.wxApi?.sendReq(req)
    }

    /**
     * The service must be a LoginServiceImpl or absent, since any other implementation makes the
     * cast throw. If the service is absent, the activity still finishes without cancelling
     * anything.
     */
    suspend fun cancelLoginAndFinish() {
        val loginService = AxisCenter.serviceLookup.getService(ILoginService::class.java) as LoginServiceImpl?
        loginService?.cancelLogin(null)
        finish()
    }

    fun finishIfNotDestroyed() {
        // Skips finish() when it is already under way, so repeated calls are harmless.
        if (!isFinishing && !isDestroyed) {
            finish()
        }
    }

    object LoginStateHolder {
        /**
         * Shared across instances. onCreate observes it with the activity as lifecycle owner, so
         * LiveData drops that observer when the activity is destroyed.
         */
        val loginStateLiveData = MutableLiveData<Any?>()
    }

    data class PolicyInfo(val name: String, val contentUrl: String)
    class LoginPlaceholder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding?.rootLayout)

        // 保存当前 Activity 的弱引用
        currentActivity = WeakReference(this)

        // Bound to this activity's lifecycle, so updates reach the callback only while the
        // activity is at least started.
        LoginStateHolder.loginStateLiveData.observe(this, Observer(LoginActivityCallback(this, 0)))

        ViewCompat.setOnApplyWindowInsetsListener(binding!!.contentLayout, SwitchDispatcher2(8))

        // Uses the static flag here, which also sets oneKeyMode before any click can call login().
        adjustLayoutForOneKey(oneKeyAvailable)

        binding?.imgLogin?.setOnClickListener(LoginTypeClickListener(this, 2))

        binding?.edtPhone?.setOnFocusChangeListener(LoginFocusListener())
        binding?.edtPhone?.addTextChangedListener(LoginTextWatcher(this))

        binding?.oneKeyAction?.setOnClickListener(LoginTypeClickListener(this, 3))

        updateAgreementIcon(agreed)

        binding?.imgOpenEye?.setOnClickListener(LoginTypeClickListener(this, 4))

        binding?.imgClose?.setOnClickListener(LoginTypeClickListener(this, 5))

        binding?.imgBtnHelp?.setOnClickListener(LoginTypeClickListener(this, 6))

        binding?.imgPlaceholder?.setOnClickListener(LoginTypeClickListener(this, 7))

        binding?.imgBack?.setOnClickListener(CloseButtonListener(this))

        playerView = findViewById(R.id.player_view)
        // Builds an android.resource URI from the package name and the raw resource id, so the
        // video is read from the APK.
        val videoUri = Uri.parse("android.resource://${packageName}/${R.raw.login_placeholder}")
        // Plays on repeat with the volume at zero. playWhenReady starts playback as soon as
        // prepare() finishes, and onPause/onResume then pause and resume it.
        player = ExoPlayer.Builder(this).build().apply {
            repeatMode = Player.REPEAT_MODE_ONE
            volume = 0f
            setMediaItem(MediaItem.fromUri(videoUri))
            prepare()
            playWhenReady = true
        }
        playerView?.player = player

        // 基本UI绑定逻辑
        binding?.imgCheckbox?.setOnClickListener(LoginTypeClickListener(this, 1))

        binding?.tvServer?.setOnClickListener(LoginTypeClickListener(this, 0))

        val serverList = mutableListOf<PolicyInfo>().apply {
            add(PolicyInfo(AppContextHolder.get().getString(R.string.privacy_policy), ServerUrls2.get().privacyPolicyUrl))
            add(PolicyInfo(AppContextHolder.get().getString(R.string.user_service_agreement), ServerUrls2.get().userAgreementUrl))
        }

        // 为文本中的协议名称添加可点击链接
        binding?.tvPolicy?.apply {
            movementMethod = LinkMovementMethod.getInstance()
            // LinkMovementMethod highlights a link while it is pressed; a transparent color hides
            // that highlight.
            highlightColor = ContextCompat.getColor(this.context, android.R.color.transparent)

            val spannableString = SpannableStringBuilder()
                .append(text)
            val fullText = text.toString()
            serverList.forEach { item ->
                var searchFrom = 0
                // Each pass looks for the next occurrence after the previous match, so a name that
                // appears several times gets a separate non-overlapping link span for each
                // appearance.
                while (searchFrom + item.name.length <= fullText.length) {
                    val idx = fullText.indexOf(item.name, searchFrom)
                    if (idx == -1) break
                    spannableString.setSpan(
                        PolicyLinkSpan(
                            this@LoginActivity,
                            item.contentUrl,
                            this@LoginActivity
                        ),
                        idx,
                        idx + item.name.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // Jumping past the whole match keeps indexOf from finding the same occurrence
                    // again and looping forever.
                    searchFrom = idx + item.name.length
                }
            }
            setText(spannableString)
        }

        // 处理强制下线逻辑
        val showKickOff = intent?.getIntExtra("extra_show_kick_off_dialog", -9999)

        // The default -9999 means the extra was absent, and then no dialog is shown. Value 10
        // shows the login-conflict dialog, and any other value, or a null intent, shows the
        // session-expired dialog.
        if (showKickOff == null || showKickOff != -9999) {
            if (showKickOff != null && showKickOff == 10) {
                DialogHelper.showOneButtonDialog(
                    supportFragmentManager,
                    getString(R.string.login_conflict_title),
                    getString(R.string.login_conflict_message),
                    btnString = getString(R.string.login_confirm)
                )
            } else {
                DialogHelper.showOneButtonDialog(
                    supportFragmentManager,
                    getString(R.string.session_expired_title),
                    getString(R.string.session_expired_message),
                    btnString = getString(R.string.login_confirm)
                )
            }
        }

        LoginReporter.registerLoginListener()

        // 记录登录页展示时间并上报
        LoginReporter.smsCodeTime = SystemClock.elapsedRealtime()
        MetricsReportUtils.reportEvent(14, "auth/login/show", 0L, null, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        KLog.d("LoginActivity", "onDestroy")
        // Cleared so the static reference stops pointing at this destroyed instance.
        currentActivity = null
        // The view is detached before the player is released, so it never holds a released player.
        playerView?.player = null
        player?.release()
        player = null
        loginReceiver?.let {
            LoginHandler.getInstance().removeOnLoginEvent(it)
        }
        // A missing login service counts as not logged in, which takes the cancel path below.
        val isLogin = (AxisCenter.serviceLookup.getService(ILoginService::class.java) as ILoginService?)?.isLogin() ?: false
        if (!isLogin) {
            MetricsReportUtils.reportReturnCode(
                if (LoginReporter.smsCodeTime > 0L) SystemClock.elapsedRealtime() - LoginReporter.smsCodeTime else 0L,
                "auth/login/cancel",
                "-2",
                hashMapOf("source" to "dismiss")
            )
            // Reset so that a later destroy does not measure from this session's start time.
            LoginReporter.smsCodeTime = 0
            BdPassAdapter.logout()
            (AxisCenter.serviceLookup.getService(ILoginService::class.java) as ILoginService?)?.loginFailed(-1)
        }
        // Dismissing here keeps the dialog from outliving its activity window.
        loginTimer?.dismiss()
        loginTimer = null
    }

    override fun onPause() {
        super.onPause()
        KLog.d("LoginActivity", "onPause")
        player?.pause()
    }

    override fun onResume() {
        super.onResume()
        KLog.d("LoginActivity", "onResume")
        player?.play()
    }

    // 根据是否可一键登录调整布局
    fun adjustLayoutForOneKey(isSuccessful: Boolean) {
        LogUtil.logFlag("adjustLayoutForOneKey ", "LoginActivity", isSuccessful)
        oneKeyMode = isSuccessful
        // Without a binding only oneKeyMode changes; the views stay as they were.
        val binding = binding ?: return
        binding.apply {
            val flayT = oneKeyAction
            val layoutCheck = oneKeyPanel
            val pwView = phonePanel
            val btnLogin = imgLogin
            if (isSuccessful) {
                // One-key mode shows the cached account in the hint and hides the phone input
                // panel.
                hintPhone.text = BdPassAdapter.cachedAccount
                btnLogin.text = getString(R.string.one_click_login)
                pwView.visibility = View.GONE
                layoutCheck.visibility = View.VISIBLE
                flayT.visibility = View.VISIBLE

                // 按钮margin为20dp
                setBottomMarginDp(btnLogin, 20)
            } else {
                btnLogin.text = getString(R.string.phone_login)
                layoutCheck.visibility = View.GONE
                flayT.visibility = View.GONE
                pwView.visibility = View.VISIBLE

                // 按钮margin为40dp
                setBottomMarginDp(btnLogin, 40)
            }
        }
    }

    // 处理登录请求逻辑
    fun login() {
        // In one-key mode the BDPass SDK does the login, and the result arrives through
        // BDPassOneKeyLoginCallback. The waiting dialog is shown right after the request starts.
        if (oneKeyMode) {
            LoginReporter.reportLoginStart("oneKey")
            val context = applicationContext
            KLog.i("BDPassAdapter", "oneKeyLogin")
            // Only a failed login resets the adapter and shows a toast.
            val action = { success: Boolean ->
                LogUtil.v("oneKeyLogin ", "LoginActivity", success)
                if (!success) {
                    BdPassAdapter.reset()
                    showToast(getString(2131888054), true)
                }
            }
            PassportSDK.getInstance().loadOneKeyLogin(context, BDPassOneKeyLoginCallback(action))
            WaitingDialog.show(this, getString(R.string.logging_in), CaseSupplier(5))
        } else {
            val edtPhone = binding?.edtPhone
            // A missing view or text becomes an empty string, which is rejected just below.
            val phoneStr = edtPhone?.text?.toString()?.trim() ?: ""

            if (phoneStr.length == 0) {
                showMessageRes(R.string.input_phone_error)
                return
            }

            // With the default list only 11-character input passes. A 10-character entry, for
            // example, shows the input error and sends nothing.
            if (!phoneList.isEmpty() && !phoneList.contains(phoneStr.length)) {
                showMessageRes(R.string.input_phone_error)
                return
            }

            val phoneFull = countryCode + phoneStr
            // Marks the start of the SMS send so LoginReporter can time it.
            LoginReporter.smsSendStartTime = SystemClock.elapsedRealtime()

            val sendCode: Int = LoginUtils.sendSmsCode(phoneFull)
            if (sendCode == 0) {
                phoneNumber = phoneFull
                if (!bccReg) {
                    bccReg = true
                    LoginHandler.getInstance().addOnLoginEvent(SendSmsListener(this))
                }
            }
        }
    }

    // 处理微信登录
    fun loginWithWechat() {
        LoginReporter.reportLoginStart("wechat")

        val manager = WeChatManager.getInstance()
        // Must run before wxApi is read, because the API object comes from the manager.
        manager.initWeChat(applicationContext)

        val wxApi = manager.wxApi
        // A missing API object and a missing WeChat app lead to the same message and return.
        if (wxApi == null || !wxApi.isWXAppInstalled) {
            val msg = AppContextHolder.get().getString(R.string.wechat_not_installed)
            showMessage(msg, false)
            return
        }

        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        // A timestamp with a fixed prefix, so each request carries a different state value.
        req.state = LogFormatter.withPrefix(System.currentTimeMillis(), "wechat_login_")

        // The request is sent on the IO scope and not on the main thread.
        CoroutineScopes.ioScope.launch {
            sendWeChatAuthRequest(manager, req)
        }
    }

    // 处理QQ登录
    fun loginWithQq() {
        LoginReporter.reportLoginStart("qq")
        val qqManager = TencentLoginManager.getInstance()
        // Only an explicit true counts, so a null Tencent instance falls through to the
        // not-installed message.
        if (qqManager.tencent?.isQQInstalled(qqManager.context) == true) {
            val listener = QqLoginListener(qqManager, applicationContext)
            // Stored on the manager so that onActivityResult can pass the QQ result back to this
            // same listener.
            qqManager.loginCallback = listener
            qqManager.tencent?.login(this, "all", listener)
        } else {
            val msg = AppContextHolder.get().getString(R.string.qq_not_installed)
            showMessage(msg, false)
        }
    }

    // 隐私政策弹窗
    fun checkPrivacy(onAccept: Runnable, onReject: Runnable) {
        (AxisCenter.serviceLookup.getService(IHomeService::class.java) as IHomeService?)?.showPrivacyDialog(
            this,
            PrivacyDialogListener(this, onAccept, 0),
            PrivacyDialogListener(this, onReject, 1)
        )
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        LogFormatter.logValues(requestCode, resultCode, "onActivityResult ", ", ", "LoginActivity")
        // Every result is passed to the Tencent SDK first, with the callback that loginWithQq
        // stored, before this activity checks the request code.
        Tencent.onActivityResultData(requestCode, resultCode, data, TencentLoginManager.getInstance().loginCallback)
        // Only the request code 1001 with result code 100 closes the screen; other results leave
        // it open.
        if (requestCode == 1001 && resultCode == 100) {
            finish()
        }
    }
}
