/*
 * Popup window that shows an inflated alert layout inside a FrameLayout, sized to its content.
 * Tapping the layout or the area outside the popup dismisses it, and dismissal clears any running
 * animation on the layout.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import com.yy.yycampro.home.R

open class PopupContainerWindow(internal val context: Context) : PopupWindow(context) {
    companion object {
        private val defaultValue = 0
    }

    internal val margin = DialogUtils.dpToPx(12f) // 默认边距
    internal val offset = 14f // 默认偏移量

    internal var container: ViewGroup? = null

    init {
        contentView = FrameLayout(context)
        // The layout is inflated with no parent, so its layout params are set right after.
        container =
            LayoutInflater.from(context).inflate(R.layout.pop_bfc_beauty_alert_view, null) as ViewGroup?
        container?.apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setOnClickListener(ClickHandler(this@PopupContainerWindow, 8))
        }
        // Fails here when container is null.
        container = container!!
        (contentView as ViewGroup).addView(container)

        this.isFocusable = true
        // Being focusable and outside touchable lets a tap outside the popup close it.
        this.isOutsideTouchable = true
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    final override fun dismiss() {
        super.dismiss()
        container?.clearAnimation()
    }
}
