/*
 * Confirmation dialog fragment built from dialogConfig, which must be set before the dialog and
 * views are created. It shows a title, an optional scrollable subtitle, a confirm button and an
 * optional cancel button. Confirm stores true in result and cancel stores false, then both
 * dismiss. When the fragment is destroyed, the stored continuation, if any, is resumed with
 * result, so a suspended caller receives true, false, or null if no button was pressed. The
 * continuation is cleared right after resuming, so it is resumed at most once.
 */
package unnamed

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ScrollView
import android.widget.Space
import android.widget.TextView

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation
import com.yy.yycampro.R

class GreenMattingConfirmDialog : BaseDialogFragment() {
    /**
     * Read in both onCreateDialog and onViewCreated. When it is null, no texts or click listeners
     * are set and cancel behavior stays at the defaults.
     */
    @JvmField
    var dialogConfig: ConfirmDialogConfig? = null

    /**
     * 用于协程挂起，接收dialog结果
     */
    @JvmField
    var continuation: CancellableContinuation<Boolean?>? = null
    /**
     * Stays null unless a button is pressed, so a dialog closed any other way resumes the caller
     * with null.
     */
    @JvmField
    var result: Boolean? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            window?.apply {
                setBackgroundDrawableResource(android.R.color.transparent)
                setGravity(Gravity.CENTER)
                // Initial width is 700 pixels; onStart replaces it with 315dp.
                setLayout(700, WindowManager.LayoutParams.WRAP_CONTENT)
            }
            dialogConfig?.let {
                val cancelable = it.cancelable
                // Touching outside never closes the dialog, even when cancelable is true.
                setCanceledOnTouchOutside(false)
                setCancelable(cancelable)
                //只有不可取消时才设置键盘监听
                if (!cancelable) {
                    // Returns true only for the back key, which consumes it so back cannot dismiss
                    // the dialog; all other keys pass through.
                    setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.ttlive_green_matting_confirm_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialogConfig?.apply {
            requireView().findViewById<TextView>(R.id.greenConfirmTitle).apply {
                highlightColor = Color.TRANSPARENT
                // LinkMovementMethod makes clickable spans in the title respond to taps, and the
                // transparent highlight hides the press color.
                movementMethod = LinkMovementMethod.getInstance()
                text = title
            }

            requireView().findViewById<ScrollView>(R.id.greenConfirmScroll).also { scrollView ->
                if (subtitle != null) {
                    scrollView.visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.greenConfirmSubtitle).apply {
                        text = subtitle
                        highlightColor = Color.TRANSPARENT
                        movementMethod = LinkMovementMethod.getInstance()
                        gravity = Gravity.CENTER
                    }
                } else {
                    scrollView.visibility = View.GONE
                }
            }

            // With no subtitle, the spacers are set to 40dp above and 26dp below to pad a
            // title-only layout.
            if (subtitle == null) {
                requireView().findViewById<Space>(R.id.greenMattingTopSpace).also {
                    val params = it.layoutParams
                    params.height = DialogUtils.dpToPx(40f)
                    it.layoutParams = params
                }

                requireView().findViewById<Space>(R.id.greenMatingBottomSpace).also {
                    val params = it.layoutParams
                    params.height = DialogUtils.dpToPx(26f)
                    it.layoutParams = params
                }
            }

            requireView().findViewById<TextView>(R.id.greenConfirmIKnow)
                .apply {
                    text = confirmText
                    setOnClickListener {
                        result = true
                        // dismissAllowingStateLoss lets the dismiss go through even after the host
                        // has saved its state.
                        dismissAllowingStateLoss()
                    }
                }

            requireView().findViewById<TextView>(R.id.greenConfirmCancel).also {
                val cancelText = cancelText
                if (cancelText != null) {
                    it.visibility = View.VISIBLE
                    it.text = cancelText
                    it.setOnClickListener {
                        result = false
                        dismissAllowingStateLoss()
                    }
                } else {
                    it.visibility = View.GONE
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            window.attributes = window.attributes?.apply {
                height = WindowManager.LayoutParams.WRAP_CONTENT
                // The final window uses wrapped height, a 315dp width and a 50% dim behind it.
                // These are set in onStart, once the dialog window exists.
                width = DialogUtils.dpToPx(315.0f)
                dimAmount = 0.5f
            }
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        logInfo("GreenMattingConfirmDialogFragment", "dialog canceled")
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        logInfo("GreenMattingConfirmDialogFragment", "dialog dismissed")
    }

    override fun onDestroy() {
        super.onDestroy()
        logInfo("GreenMattingConfirmDialogFragment", "onDestroy: $this")
        // Resuming here delivers the result once, after the fragment is finished. For example,
        // tapping cancel resumes the caller with false.
        continuation?.let {
            logInfo("GreenMattingConfirmDialogFragment", "resume: $result")
            it.resume(result)
        }
        continuation = null
    }
}
