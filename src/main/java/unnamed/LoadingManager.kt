/*
 * Shows a spinner, with an optional text under it, centred over a panel's layout while its data
 * loads, and removes it again.
 */
package unnamed

import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Keeps at most one loading view in loadingView: show builds and adds it only while that slot is
 * empty, and hide, dismiss and hideLoading all remove it and clear the slot, so the next show
 * builds a new one.
 */
class LoadingManager(private val container: ConstraintLayout) {
    private var loadingView: View? = null

    fun show(text: String?) {
        // A show while one is displayed is ignored, so its text stays as first given; call hide
        // first to change it.
        if (loadingView != null) return
        val context = container.context
        val view = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            addView(ProgressBar(context))
            // A null or empty text leaves the spinner alone.
            if (!text.isNullOrEmpty()) addView(TextView(context).apply { this.text = text })
        }
        val params = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            // Pinning all four sides to the parent with wrap_content centres the view in the
            // container.
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        }
        container.addView(view, params)
        loadingView = view
    }

    fun hide() {
        // With nothing shown this does nothing.
        loadingView?.let { container.removeView(it) }
        loadingView = null
    }

    fun dismiss() = hide()

    fun hideLoading() = hide()
}
