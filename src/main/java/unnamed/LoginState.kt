/*
 * Models login status as a sealed hierarchy with a logged-in case, terminal not-logged-in cases
 * and in-progress cases, so callers can match on a whole branch or on a single leaf. Each case
 * carries a numeric code and a message with preset defaults.
 */
package unnamed

sealed class LoginState {

    data class LoggedIn(
        val code: Int = 3,
        val msg: String = "已登录",
        val uid: Long? = null
    ) : LoginState()

    sealed class LoginTerminal : LoginState() {
        data class InitialLogin(
            val code: Int = 1,
            val msg: String = "初始未登录"
        ) : LoginTerminal()

        data class LogoutOverseas(
            val code: Int = 11,
            val msg: String = "海外退出登录，没有uid",
            val uid: Long = 0
        ) : LoginTerminal()

        /**
         * This is the only case with no defaults, so every failure must supply its own code and
         * message.
         */
        data class LoginFailed(val code: Int, val msg: String) : LoginTerminal()
        data class CancelledLogin(
            val code: Int = 14,
            val msg: String = "取消登录"
        ) : LoginTerminal()

        /**
         * Defaults to code 0 and a null message, and is the only case whose message may be null.
         */
        data class ReAuth(
            val code: Int = 0,
            val msg: String? = null
        ) : LoginTerminal()
    }

    sealed class LoginInProgress : LoginState() {
        data class AutoLogin(
            val code: Int = 2,
            val msg: String = "自动登录中"
        ) : LoginInProgress()

        data class ManualLogin(
            val code: Int = 21,
            val msg: String = "手动登录中"
        ) : LoginInProgress()
    }
}
