/*
 * Shows a long, centered toast for a string resource, using ContextHolder's context for both the
 * string lookup and the toast.
 */
package unnamed

import android.view.Gravity
import android.widget.Toast

object ToastUtils {
    fun showToast(resId: Int) {
        showToast(ContextHolder.get().getString(resId))

    }

    private fun showToast(content: String) {
        Toast.makeText(ContextHolder.get(), null, Toast.LENGTH_LONG).apply {
            setText(content)
            setGravity(Gravity.CENTER, 0, 0)
            show()
        }
    }
}
