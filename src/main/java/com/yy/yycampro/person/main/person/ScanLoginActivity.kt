/*
 * Runs the QR-code login scan: onCreate checks that a user is logged in, mounts a preview view
 * from the camera preview service into the scan frame, and then asks for camera permission.
 * startCameraFlow either asks the home service for exclusive use of the home camera, or binds and
 * starts the preview itself and begins the decode loop. The loop reads a frame every 500 ms,
 * decodes it off the main thread, skips repeated results and passes a login QR id to the login
 * service. flowToken, scanJob and loginInProgress are shared by the loop, the lifecycle callbacks
 * and restartScanLoop, which resumes scanning only while the page is resumed.
 */
package com.yy.yycampro.person.main.person

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.yy.yycampro.baselib.api.home.IHomeService
import com.yy.yycampro.baselib.framework.baseview.MediaPermissionActivity
import com.yy.yycampro.baselib.utils.NetworkUtils
import com.yy.yycampro.baselib.utils.ext.toast2
import com.yy.yycampro.baselib.utils.ext.toastRes
import com.yy.yycampro.person.R
import com.yy.yycampro.person.databinding.ActivityScanLoginBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.time.Duration.Companion.milliseconds
import tv.athena.klog.api.KLog
import unnamed.AxisCenter
import unnamed.ClickBinder
import unnamed.QrCodeDecoder
import unnamed.QrLoginResult
import unnamed.SafeAreaPaddingListener
import unnamed.ScanLoginCallback
import unnamed.ServiceAccessor
import unnamed.SwitchLambda
import unnamed.TextUtils2
import unnamed.ViewUtils

/**
 * 扫码登录页
 *
 * 开始扫码前通过 [IHomeService.stopHomeCameraForExclusiveUse] 请求独占首页相机；
 * 首页服务不可用时直接启动自有扫码相机。
 */
class ScanLoginActivity : MediaPermissionActivity() {

    /**
     * Inflated on first access. Pages that finish early in onCreate never touch it, and onDestroy
     * reaches it only when previewView is set.
     */
    val binding: ActivityScanLoginBinding by lazy {
        ActivityScanLoginBinding.inflate(layoutInflater)
    }

    /** 扫码预览视图：由 [ICameraPreviewService] 创建并交给本页挂载到取景框。 */
    var previewView: View? = null

    /** 自有扫码相机启动 token，页面暂停或销毁时递增。 */
    var flowToken: Int = 0

    /** 为 true 时在 onResume 中启动相机流程。 */
    var cameraPending: Boolean = false

    /** 扫码解码循环，用于退出时取消。 */
    var scanJob: Job? = null

    /** 已处理过的扫码去重。 */
    var lastResult: String? = null

    /** 单次扫码只处理一次。 */
    var loginInProgress: Boolean = false

    /**
     * True only when this page holds a preview view and the preview service reports that same
     * instance (reference equality). Pause and destroy therefore stop or release the camera only
     * while it still shows this page's view.
     */
    fun isPreviewAttached(): Boolean {
        val view = previewView ?: return false
        return ServiceAccessor.cameraPreviewService?.getPreviewView() === view
    }

    fun startCameraFlow() {
        // Each call gets a new token value. Any earlier value handed out here, or by pause and
        // destroy, no longer equals flowToken.
        val token = ++flowToken
        val homeService = AxisCenter.lookup.getService(IHomeService::class.java)
        // Without the home service the page drives the camera itself. It returns silently, and no
        // loop starts, if the preview service or the preview view is missing.
        fun startOwnCamera() {
            val cameraService = ServiceAccessor.cameraPreviewService ?: return
            val view = previewView ?: return
            cameraService.bindPreviewView(view)
            cameraService.startPreview()
            KLog.i(TAG, "startOwnCamera: 扫码相机已启动")
            startScanLoop()
        }
        if (homeService == null) {
            KLog.w(TAG, "startCameraFlow: homeService 不可用，直接开相机")
            startOwnCamera()
            return
        }
        // With the home service present, its camera is stopped first; the own camera starts only
        // if this token is still current (the page wasn't paused or closed meanwhile).
        homeService.stopHomeCameraForExclusiveUse {
            if (token == flowToken) startOwnCamera()
        }
    }

    fun startScanLoop() {
        // Keeps at most one decode loop running. A cancelled or nulled scanJob lets a new loop
        // start.
        if (scanJob?.isActive == true) return
        scanJob = lifecycleScope.launch {
            while (isActive) {
                // Frames are read only while this page's view is attached. Otherwise the loop just
                // waits for the next tick.
                val frame = if (isPreviewAttached()) {
                    ServiceAccessor.cameraPreviewService?.getCurrentFrameBitmap()
                } else {
                    null
                }
                if (frame != null) {
                    // The finally block recycles the bitmap whether decoding returned, threw, or
                    // was interrupted by cancellation while on Dispatchers.Default.
                    val resultText = try {
                        withContext(Dispatchers.Default) {
                            try {
                                // Decoder exceptions are logged and treated as no result, so one
                                // bad frame does not end the loop.
                                QrCodeDecoder.decode(frame)
                            } catch (e: Exception) {
                                TextUtils2.logError("decodeQrCode error: ", e.message, TAG)
                                null
                            }
                        }
                    } finally {
                        if (!frame.isRecycled) frame.recycle()
                    }
                    // Empty results and results equal to the last one are ignored. lastResult is
                    // also set when offline, so after scanning code A offline and getting one
                    // toast, further reads of A stay silent until a different code is seen.
                    if (!resultText.isNullOrEmpty() && resultText != lastResult) {
                        KLog.i(TAG, "scan result: $resultText")
                        lastResult = resultText
                        if (!NetworkUtils.isNetworkAvailable()) {
                            toastRes(R.string.feature_no_net)
                        } else if (!loginInProgress) {
                            loginInProgress = true
                            // Cancelling its own job lets this block run on to the next suspension
                            // point, the delay, which then ends the loop. Setting scanJob to null
                            // lets startScanLoop launch a fresh loop later.
                            scanJob?.cancel()
                            scanJob = null
                            val qrId = try {
                                // The QR id is the value of the uri query parameter, so text
                                // containing uri=abc yields abc. Text without that parameter
                                // yields null, and an opaque URI makes getQueryParameter throw,
                                // which is logged and also gives null.
                                Uri.parse(resultText).getQueryParameter("uri")
                            } catch (e: Exception) {
                                TextUtils2.logError("parseLoginQrId error: ", e.message, TAG)
                                null
                            }
                            // Not a login code: a toast is shown and restartScanLoop clears
                            // loginInProgress, then resumes scanning if the page is still resumed.
                            if (qrId.isNullOrEmpty()) {
                                KLog.i(TAG, "handleScanResult: 非 yy.com 登录二维码或解析失败，继续扫码")
                                toast2(getString(R.string.person_invalid_qrcode), false)
                                restartScanLoop()
                            } else {
                                KLog.i(TAG, "handleScanResult: qrId=$qrId")
                                binding.tipLayout.visibility = View.VISIBLE
                                ViewUtils.clearHighlight(binding.lightButton)
                                val loginService = ServiceAccessor.loginService
                                // With no login service the tip and button are reverted and
                                // scanning resumes. On the other branch the loop stays stopped and
                                // loginInProgress stays true until restartScanLoop runs again.
                                if (loginService == null) {
                                    KLog.e(TAG, "handleScanResult: loginServiceApi 不可用")
                                    restartScanLoop()
                                    binding.tipLayout.visibility = View.INVISIBLE
                                    ViewUtils.resetAnimationState(binding.lightButton)
                                } else {
                                    loginService.qrLoginScan(qrId) {
                                        SwitchLambda(this@ScanLoginActivity, 7, qrId, false)(it)
                                    }
                                }
                            }
                        }
                    }
                }
                // Fixed 500 ms polling interval between frame reads.
                delay(500.milliseconds)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView, so a page with no logged-in user finishes without building
        // any views.
        if (ServiceAccessor.loginService?.isLogin() != true) {
            KLog.w(TAG, "onCreate: 未登录或登录服务未初始化，退出扫码登录页")
            finish()
            return
        }
        setContentView(binding.root)

        ViewCompat.setOnApplyWindowInsetsListener(binding.scanContainer, SafeAreaPaddingListener(1))

        ClickBinder.bind(
            binding.closeButton,
            ScanLoginCallback(this, 0)
        )

        // The preview view must exist before the permission check, because the camera flow binds
        // this same view.
        val preview = ServiceAccessor.cameraPreviewService?.createPreviewView(this)
        if (preview == null) {
            KLog.e(TAG, "onCreate: 预览服务不可用，无法扫码")
            finish()
            return
        }
        previewView = preview
        binding.scanFrame.addView(
            preview,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
        )

        checkCameraPermissions { ScanLoginCallback(this, 1).invoke(it) }
    }

    /**
     * The camera flow starts here only when cameraPending is set. This method does not clear the
     * flag.
     */
    override fun onResume() {
        super.onResume()
        if (cameraPending) {
            startCameraFlow()
        }
    }

    override fun onPause() {
        super.onPause()
        // Bumping the token makes values handed out before the pause stale. The loop is cancelled
        // and nulled so onResume can start a new one.
        flowToken++
        scanJob?.cancel()
        scanJob = null
        if (isPreviewAttached()) {
            ServiceAccessor.cameraPreviewService?.stopPreview()
        }
    }

    override fun onDestroy() {
        // Teardown order: invalidate the token, stop the loop, drop the QR login callback, release
        // the camera only if it still shows this page's view, then detach the view before
        // super.onDestroy.
        flowToken++
        scanJob?.cancel()
        scanJob = null
        ServiceAccessor.loginService?.clearQrLoginCallback()
        if (isPreviewAttached()) {
            ServiceAccessor.cameraPreviewService?.releasePreview()
        }
        previewView?.let { binding.scanFrame.removeView(it) }
        previewView = null
        super.onDestroy()
    }

    /**
     * loginInProgress is always cleared, but the loop restarts only while the page is resumed and
     * neither finishing nor destroyed.
     */
    fun restartScanLoop() {
        loginInProgress = false
        if (!isFinishing && !isDestroyed && lifecycle.currentState
                .isAtLeast(Lifecycle.State.RESUMED)
        ) {
            startScanLoop()
        }
    }

    /**
     * The answer to a scanned code (SwitchLambda kind 7 posts it to the UI thread): a checked code
     * opens the confirm page for this qrId; otherwise the error is shown and scanning resumes.
     */
    fun onQrLoginScanResult(result: QrLoginResult, qrId: String) {
        if (isFinishing || isDestroyed) return
        binding.tipLayout.visibility = View.INVISIBLE
        if (result.isSuccess) {
            startActivity(Intent(this, ScanLoginResultActivity::class.java).putExtra("qrId", qrId))
            finish()
        } else {
            result.errMsg?.let { toast2(it, false) }
            ViewUtils.resetAnimationState(binding.lightButton)
            restartScanLoop()
        }
    }

    companion object {
        private const val TAG = "ScanLoginActivity"
    }
}
