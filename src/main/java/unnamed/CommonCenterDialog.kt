/*
 * A centered confirm/cancel dialog fragment set up through public fields. Builder.showDialog fills
 * those fields and calls show. onViewCreated then binds title, content and button texts to the
 * inflated layout, hiding empty parts and adjusting margins. onStart applies cancelable to the
 * dialog. When the current activity is the tracked main one and is immersive, onStart also fixes
 * the width and hides the system bars.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.FragmentManager
import com.yy.yycampro.R

class CommonCenterDialog : TaggedDialogFragment() {
    /**
     * When empty, the title view is hidden and the content moves up.
     */
    var title = ""

    /**
     * When empty, the content view is hidden, though its text is still set.
     */
    var content = ""

    /**
     * confirm 文案
     */
    var confirmText: String? = null

    /**
     * cancel 文案
     */
    var cancelText: String? = null

    /**
     * 取消回调
     */
    var onCancel: (() -> Unit)? = null

    /**
     * 确定回调
     */
    var onConfirm: (() -> Unit)? = null

    /**
     * 是否可以点击外部或按返回键取消
     */
    @set:JvmName("setCancelableFlag")
    var cancelable: Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_common_center, container, false)

    override fun onStart() {
        super.onStart()

        FragmentUtils.applyWindowStyle(this, null)
        // dialog 可能为 null，需防御空指针。
        dialog?.setCanceledOnTouchOutside(cancelable)
        // Back press and outside touch both follow cancelable. Within this class, onCancel runs
        // only from the cancel button, not on these dismissals.
        dialog?.setCancelable(cancelable)

        // Extra styling applies only when the current activity is the main one and reports
        // immersive. A null result falls into the empty else.
        if (ActivityTracker.current == ActivityTracker.main) {
            when (ActivityTracker.current?.isImmersive()) {
                true -> {
                    // 设置弹窗宽度固定为 291dp
                    dialog?.window?.let { window ->
                        val params = window.attributes
                        // The width is fixed at 291dp, converted to pixels.
                        params.width = 291.dpToPxInt()
                        window.attributes = params

                        // 设置全屏显示：隐藏状态栏和导航栏
                        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
                        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
                        // The bars stay hidden, but a swipe reveals them for a moment.
                        windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                    }
                }
                else -> {}
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        val tvContent = view.findViewById<TextView>(R.id.tvContent)
        val tvConfirm = view.findViewById<TextView>(R.id.tvConfirm)
        val tvCancel = view.findViewById<TextView>(R.id.tvCancel)

        // With no title, the content gets a 28dp top margin to take the title's place.
        if (title.isEmpty()) {
            tvTitle.visibility = View.GONE
            val layoutParams = tvContent.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = 28.dpToPxInt()
            tvContent.layoutParams = layoutParams
        } else {
            tvTitle.text = title
        }
        if (content.isEmpty()) {
            tvContent.visibility = View.GONE
        }
        tvContent.text = content
        // A null or empty confirmText falls back to the default confirm string.
        tvConfirm.text = when (!confirmText.isNullOrEmpty()) {
            true -> confirmText
            else -> getString(R.string.confirm)
        }
        // dismiss is called before the confirm callback.
        tvConfirm.setOnClickListener {
            dismiss()
            onConfirm?.invoke()
        }
        // There are three cases. An empty string hides the cancel button and gives confirm a 24dp
        // bottom margin. null shows the default cancel string. Any other text is shown as is.
        if (cancelText?.isEmpty() == true) {
            tvCancel.visibility = View.GONE
            val layoutParams = tvConfirm.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.bottomMargin = 24.dpToPxInt()
            tvConfirm.layoutParams = layoutParams
        } else {
            tvCancel.text = cancelText ?: getString(R.string.cancel)
            tvCancel.setOnClickListener {
                dismiss()
                onCancel?.invoke()
            }
        }
    }

    /**
     * This tag identifies the dialog to TaggedDialogFragment.
     */
    override fun getTAG(): String = "CommonCenterDialog"

    /**
     * 构造者
     */
    class Builder {
        /**
         * 显示弹窗
         */
        fun showDialog(
            fragmentManager: FragmentManager,
            title: String,
            content: String,
            confirmText: String? = null,
            cancelText: String? = null,
            onConfirmCallback: (() -> Unit)? = null,
            onCancelCallback: (() -> Unit)? = null,
            cancelable: Boolean = true,
            fromClassTag: String,
        ): CommonCenterDialog {
            // All fields are assigned inside apply before show, so they are in place when
            // onViewCreated and onStart read them.
            val dialog = CommonCenterDialog().apply {
                this.title = title
                this.content = content
                this.confirmText = confirmText
                this.cancelText = cancelText
                this.onConfirm = onConfirmCallback
                this.onCancel = onCancelCallback
                this.cancelable = cancelable

                // fromClassTag becomes the fragment tag in the FragmentManager.
                show(fragmentManager, fromClassTag)
            }

            // 返回 dialog 供调用方持有引用
            return dialog
        }
    }
}
