/*
 * Base activity that draws edge to edge into display cutouts with light bar icons, pins the font
 * scale to 1.0, and runs queued pendingAction callbacks on each resume. checkLogin answers false
 * when no ILoginService is found and true when the user is already logged in. Otherwise it awaits
 * loginSync in a coroutine.
 */
package com.yy.yycampro.baselib.framework.baseview

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import com.yy.yycampro.baselib.api.login.ILoginService
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.AxisCenter
import unnamed.CoroutineScopes

/**
 * Activity基类
 */
abstract class BaseActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "BaseActivity"
    }

    /**
     * The next onResume runs these actions in insertion order and then clears the list, so each
     * queued action runs once.
     */
    val pendingAction: MutableList<() -> Unit> = mutableListOf()

    /**
     * 检查登录状态并回调结果
     * @param from 调用来源标识（用于日志）
     * @param onLoginResult 登录结果回调，true=已登录或登录成功，false=登录失败/取消
     */
    fun checkLogin(from: String, onLoginResult: (isLogin: Boolean) -> Unit) {
        KLog.i(TAG, "checkLogin: from:${from} start")
        val loginService = AxisCenter.serviceLookup.getService(ILoginService::class.java)
        if (loginService == null) {
            KLog.e(TAG, "checkLogin: from:${from} res=false, ILoginService is null")
            onLoginResult(false)
            return
        }
        if (loginService.isLogin()) {
            KLog.i(TAG, "checkLogin: from:${from} res=true, has login")
            onLoginResult(true)
            return
        }
        // 未登录时发起登录并等待结果
        CoroutineScopes.defaultScope.launch {
            // The callback comes from inside the coroutine after loginSync resumes, so unlike the
            // two early returns it arrives later and asynchronously.
            val result = loginService.loginSync(this@BaseActivity)
            onLoginResult(result)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // SHORT_EDGES lets the window lay out into the cutout area on the short edges, which
        // matches the edge-to-edge setup below.
        window.attributes.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        //enableEdgeToEdge
        enableEdgeToEdge()
        // Turning off contrast enforcement removes the scrim behind the navigation bar; setting
        // both appearance flags to false below keeps the bar icons light for dark content.
        window.isNavigationBarContrastEnforced = false
        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        windowInsetsController.isAppearanceLightStatusBars = false
        windowInsetsController.isAppearanceLightNavigationBars = false
    }

    override fun onResume() {
        super.onResume()
        for (action in pendingAction) {
            action.invoke()
        }
        pendingAction.clear()
    }

    // 在应用初始化或Activity创建时调用
    override fun attachBaseContext(newBase: Context?) {
        // 获取默认配置
        val configuration = newBase!!.resources.configuration
        // 限制字体缩放比例为1.0
        configuration.fontScale = 1f
        // The context is built from a configuration whose fontScale is forced to 1, so the
        // activity's text sizes ignore the system font-size setting.
        val context = newBase.createConfigurationContext(configuration)
        super.attachBaseContext(context)
    }
}
