/*
 * Null means no lost context has been stored; any holder of the instance may overwrite it.
 */
package unnamed

import com.yy.yycampro.egl.core.EglContextLostException

/**
 * 保存 EGL context lost 异常的持有者。
 */
internal class EglContextLostHolder {
    var lostException: EglContextLostException? = null
}
