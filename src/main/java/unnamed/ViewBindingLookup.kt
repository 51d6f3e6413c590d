/*
 * Each invoke repeats getDeclaredMethod on the ViewBinding interface, which sees only methods
 * declared directly on it. Any exception has its stack trace printed before null is returned.
 */
package unnamed

import android.view.View
import androidx.viewbinding.ViewBinding
import java.lang.reflect.Method

// 反射查找 bind(View) 方法，失败时返回 null
object ViewBindingLookup : () -> Method? {
    override fun invoke(): Method? {
            try {
                val viewClass = View::class.java
                return ViewBinding::class.java.getDeclaredMethod("bind", viewClass)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
    }
}
