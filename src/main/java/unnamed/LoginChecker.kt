/*
 * Gates an action on login. Only a LoggedIn state returns true. While a login is in progress it
 * shows a toast. Otherwise it starts login from the current FragmentActivity and returns false.
 */
package unnamed

import androidx.fragment.app.FragmentActivity
import com.yy.yycampro.baselib.api.login.ILoginService
import com.yy.yycampro.baselib.utils.ext.showToast
import com.yy.yycampro.baselib.R

/**
 * 登录校验检查类
 *
 * 通过ILoginService获取登录状态：已登录返回 true；登录中时提示并返回 false；其他情况拉起登录并返回 false
 */
object LoginChecker {
    @JvmStatic
    fun ensureLoggedIn(): Boolean {
        val service = AxisCenter.getService(ILoginService::class.java)
        // A missing service gives a null state, which takes the login branch. The second lookup
        // there also finds nothing, so the call just returns false.
        val state = service?.getLoginStateFlow()?.value

        // 已登录
        if (state is LoginState.LoggedIn) return true

        // 特殊情况：登陆中
        if (state is LoginState.LoginInProgress) {
            showToast(R.string.logging_in)
            return false
        }

        // 其他情况：调用登陆接口
        val activity = ActivityTracker.currentActivity as? FragmentActivity
        // If there is no current activity, or it is not a FragmentActivity, no login is started,
        // but the result is still false.
        if(activity != null){
            AxisCenter.getService(ILoginService::class.java)?.login(activity)
        }

        return false
    }
}
