/*
 * Shows the confirm page for a QR login whose id comes from the qrId intent extra, with the
 * current display name and a VIP icon when the VIP service reports VIP. Pressing back cancels the
 * pending QR login through the login service before leaving. The cancelled flag makes sure the
 * cancel request is sent at most once, whichever path calls cancelLogin. onDestroy drops the login
 * service's QR callback.
 */
package com.yy.yycampro.person.main.person

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.view.ViewCompat
import com.yy.yycampro.baselib.framework.baseview.MediaPermissionActivity
import com.yy.yycampro.person.databinding.ActivityScanLoginResultBinding
import tv.athena.klog.api.KLog
import unnamed.ResultActionHandler
import unnamed.SafeAreaPaddingListener
import unnamed.ScanLoginClickListener
import unnamed.ServiceAccessor
import unnamed.StatisticsReporter2

/**
 * 扫码登录结果页
 */
class ScanLoginResultActivity : MediaPermissionActivity() {

    val binding: ActivityScanLoginResultBinding by lazy {
        ActivityScanLoginResultBinding.inflate(layoutInflater)
    }

    val qrId: String by lazy {
        // A missing extra becomes an empty string, and that empty id is what cancelLogin would
        // send.
        intent.getStringExtra("qrId").orEmpty()
    }

    var cancelled: Boolean = false

    /**
     * Idempotent: only the first call sends qrLoginCancel, with a null callback.
     */
    fun cancelLogin() {
        if (!cancelled) {
            cancelled = true
            KLog.i(TAG, "cancelLogin qrId=$qrId")
            ServiceAccessor.loginService?.qrLoginCancel(qrId, null)
        }
    }

    /**
     * Cancels the login, then disables itself before dispatching back again. The second dispatch
     * skips this callback and falls through to the default back handling instead of looping.
     */
    val backPressCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            cancelLogin()
            isEnabled = false
            onBackPressedDispatcher.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        ViewCompat.setOnApplyWindowInsetsListener(binding.root, SafeAreaPaddingListener(2))
        binding.titleView.setLeftClick(ResultActionHandler(this, 2))

        onBackPressedDispatcher.addCallback(this, backPressCallback)

        // Falls back to an empty label when the login service is absent.
        binding.confirmButton.text =
            ServiceAccessor.loginService?.getDisplayUserName().orEmpty()
        binding.iconImage.visibility =
            if (ServiceAccessor.vipService?.isVip() == true) View.VISIBLE else View.GONE

        binding.messageText.setOnClickListener(ScanLoginClickListener(this, 0))
        binding.titleText.setOnClickListener(ScanLoginClickListener(this, 1))

        // Reports the page-show event each time onCreate runs, including after recreation.
        StatisticsReporter2.reportEvent("60143528", null)
    }

    override fun onDestroy() {
        ServiceAccessor.loginService?.clearQrLoginCallback()
        super.onDestroy()
    }

    companion object {
        private const val TAG = "ScanLoginResultActivity"
    }
}
