/*
 * Shows a confirm or cancel dialog described by a ConfirmDialogConfig and reports the user's
 * choice to a suspended coroutine. Callers set config and continuation before the dialog is
 * created. onCreateDialog applies cancelability, onViewCreated fills in the message, the optional
 * subtitle and the buttons, and onStart sets the final window size and dim. A button click
 * dismisses the dialog and records result as true or false. onDestroy then resumes the
 * continuation with that result, which stays null when the dialog closes any other way.
 */
package unnamed

import android.app.Dialog
import android.content.DialogInterface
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

class DefaultConfirmDialogFragment : BaseDialogFragment() {
    companion object {
        private const val DEFAULT_CONFIRM_DIALOG_WIDTH = "315"
    }

    internal var result: Boolean? = null
    /**
     * Resumed at most once, in onDestroy, and cleared right after, so this fragment never resumes
     * it twice.
     */
    internal var continuation: CancellableContinuation<Boolean?>? = null

    internal var config: ConfirmDialogConfig? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.beauty_default_dialog_confirm, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            setGravity(Gravity.CENTER)
            // The width of 700 here is in pixels, and onStart later replaces it with 315 dp.
            setLayout(700, WindowManager.LayoutParams.WRAP_CONTENT)
        }
        // When config is null, the base dialog's default cancel behaviour is kept. When config is
        // present, tapping outside never cancels.
        config?.apply {
            val dialogCancelable = cancelable
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(dialogCancelable)
            // Returning true for the back key consumes it, so a non-cancelable dialog cannot be
            // closed that way. Other keys return false and are handled normally.
            if (!dialogCancelable) dialog.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
        }
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        config?.apply {
            dialogResource?.takeIf { it != 0 }?.let { view.setBackgroundResource(it) }
            val tvMsg = view.findViewById<TextView>(R.id.beauty_default_dialog_confirm_message)
            tvMsg.highlightColor = 0
            tvMsg.movementMethod = LinkMovementMethod.getInstance()
            tvMsg.text = message
            tvMsg.setTextSize(messageSize)
            messageColor?.apply { tvMsg.setTextColor(this) }

            val svSubtitle = view.findViewById<ScrollView>(R.id.beauty_default_dialog_confirm_sv_subtitle)
            subtitle?.apply {
                svSubtitle.visibility = View.VISIBLE
                val tvSubtitle = view.findViewById<TextView>(R.id.beauty_default_dialog_confirm_subtitle)
                tvSubtitle.text = this
                tvSubtitle.highlightColor = 0
                tvSubtitle.movementMethod = LinkMovementMethod.getInstance()
                tvSubtitle.gravity = Gravity.CENTER
                tvSubtitle.setTextColor(subtitleColor)
                tvSubtitle.textSize = 14f
            } ?: run { svSubtitle.visibility = View.GONE }
            // With no subtitle, the top and bottom spacers are resized to 40 dp and 26 dp
            // respectively.
            if (this.subtitle == null) {
                val topSpace = view.findViewById<Space>(R.id.beauty_default_dialog_confirm_top_space)
                val layoutParams = topSpace.layoutParams
                    ?: throw NullPointerException("null cannot be cast to non-null type android.view.ViewGroup.LayoutParams")
                layoutParams.height = DialogUtils.dpToPx(40f)
                topSpace.layoutParams = layoutParams

                val bottomSpace = view.findViewById<Space>(R.id.beauty_default_dialog_confirm_bottom_space)
                val bottomLayoutParams = bottomSpace.layoutParams
                    ?: throw NullPointerException("null cannot be cast to non-null type android.view.ViewGroup.LayoutParams")
                bottomLayoutParams.height = DialogUtils.dpToPx(26f)
                bottomSpace.layoutParams = bottomLayoutParams
            }


            val tvConfirm = view.findViewById<TextView>(R.id.beauty_default_dialog_confirm_tv_confirm)
            tvConfirm.text = confirmText
            tvConfirm.setTextColor(confirmColor)
            // dismiss() is called before result is set. result is read only in onDestroy, not
            // inside dismiss().
            tvConfirm.setOnClickListener {
                dismiss()
                result = true
            }

            val tvCancel = view.findViewById<TextView>(R.id.beauty_default_dialog_confirm_tv_cancel)
            // A null cancelText hides the cancel button, so confirm is the only button shown.
            cancelText?.apply {
                tvCancel.visibility = View.VISIBLE
                tvCancel.text = this
                tvCancel.setTextColor(cancelColor)
                tvCancel.setOnClickListener {
                    dismiss()
                    result = false
                }
            } ?: run { tvCancel.visibility = View.GONE }
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            attributes = attributes?.apply {
                height = WindowManager.LayoutParams.WRAP_CONTENT
                // The string constant is parsed to 315f and converted from dp to pixels.
                width = DialogUtils.dpToPx(DEFAULT_CONFIRM_DIALOG_WIDTH.toFloat())
                dimAmount = 0.5f
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        BeautyLog.logInfo("DefaultConfirmDialog", "dialog dismissed")
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        BeautyLog.logInfo("DefaultConfirmDialog", "dialog canceled")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        BeautyLog.logInfo("DefaultConfirmDialog", "onDestroy: $this")
        // After a back press or cancel without any button click, this resumes with null.
        continuation?.apply {
            BeautyLog.logInfo("DefaultConfirmDialog", "resume: $result")
            resume(result)
        }
        continuation = null
    }
}
