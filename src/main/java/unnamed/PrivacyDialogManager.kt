/*
 * Shows a privacy prompt dialog that cannot be cancelled, over the context held weakly in
 * contextRef, and replaces any dialog already showing. showClickableDialog first checks that the
 * context is still alive and, for an Activity, that it is neither finishing nor destroyed. It then
 * builds a ClickableDialog, shows it and fills its window with the privacy layout.
 * setPrivacyPromptMessage then puts a clickable span over each policy name in the message, and the
 * two buttons close the dialog and run the params' secondary (negative) or primary (positive)
 * action. ClickableDialog's dismiss only
 * reaches the platform dismiss when its context is an Activity, or wraps one, that is not
 * finishing.
 */
package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.ContextWrapper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import java.lang.ref.WeakReference
import tv.athena.klog.api.KLog
import com.yy.yycampro.home.R

class PrivacyDialogManager {

    /**
     * The dialog this manager owns. Each showClickableDialog call replaces it, and
     * setPrivacyPromptMessage reads it to find the message view.
     */
    var dialog: AlertDialog? = null
    /**
     * Must be set before showClickableDialog, which dereferences it with !!. The weak reference
     * means the manager does not keep the context reachable.
     */
    var contextRef: WeakReference<Context>? = null

    internal fun showClickableDialog(params: ActivityActionSheet) {
        // A null referent means the context has been collected, so the method only logs and
        // returns.
        val activity = contextRef!!.get()
        if (activity == null) {
            KLog.w(TAG, "Fragment $this not attached to Activity")
            KLog.i(TAG, "showTitleMessageClickableOkCancelDialog ActivityInvalid....")
            return
        }
        // An existing dialog without a window ends the call here instead of being replaced.
        if (dialog != null && dialog!!.window == null) {
            KLog.w(TAG, "window null")
            KLog.i(TAG, "showTitleMessageClickableOkCancelDialog ActivityInvalid....")
            return
        }
        // Only Activity contexts are checked for finishing or destroyed. Any other live context
        // goes straight on to build the dialog.
        if (activity is Activity) {
            if (activity.isFinishing()) {
                KLog.w(TAG, "activity is finishing")
                KLog.i(TAG, "showTitleMessageClickableOkCancelDialog ActivityInvalid....")
                return
            }
            if (activity.isDestroyed) {
                KLog.w(TAG, "activity is isDestroyed")
                KLog.i(TAG, "showTitleMessageClickableOkCancelDialog ActivityInvalid....")
                return
            }
        }
        // A dialog that is still showing is dismissed before the field is overwritten, so only one
        // prompt stays on screen.
        if (dialog?.isShowing == true){
            dialog?.dismiss()
        }
        dialog = ClickableDialog(activity, params)
        dialog!!.window
        // The dialog is shown before its window is configured, so the layout and content
        // view below are applied to a live window.
        dialog!!.show()
        val promptDialog = dialog!!
        // The back key and touches outside cannot close the prompt, so closing is left to code
        // such as the button listeners.
        promptDialog.setCancelable(false)
        promptDialog.setCanceledOnTouchOutside(false)
        promptDialog.window?.apply {
            KLog.i("PrivacyDialog", "onPreCreateView")
            setBackgroundDrawableResource(2131100634)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.CENTER)
        }
        promptDialog.window?.setContentView(R.layout.privacy_alter_dialog)
        promptDialog.window?.decorView?.apply {
            KLog.i("PrivacyDialog","onCreateView onCreateView onCreateView onCreateView")
            val tv = this.findViewById<TextView>(R.id.tv_message)
            // setPrivacyPromptMessage replaces this with LinkMovementMethod, which also scrolls
            // and makes spans clickable.
            tv.movementMethod = ScrollingMovementMethod.getInstance()
            // The privacy policy and the user agreement, as the login screen links them. Links are
            // bound to params.activity, not to the context the dialog was built with.
            val urls = ServerUrls2.get()
            setPrivacyPromptMessage(listOf(
                PolicyInfo(context.getString(R.string.privacy_policy), contentUrl = urls.privacyPolicyUrl),
                PolicyInfo(context.getString(R.string.user_service_agreement), contentUrl = urls.userAgreementUrl)
            ), params.activity)
            val btnNegitive = this.findViewById<View>(R.id.btn_negative);
            btnNegitive.setOnClickListener {
                promptDialog.dismiss()
                params.secondaryAction?.run()
            }
            val btnPositive = this.findViewById<View>(R.id.btn_positive);
            btnPositive.setOnClickListener {
                promptDialog.dismiss()
                params.primaryAction?.run()
            }
            Unit
        }
        return
    }

    // Turns every occurrence of each policy name in the message into a clickable link.
    private fun  setPrivacyPromptMessage(list:List<PolicyInfo>,activity: Activity) {
        // Works through the stored dialog's window, so it must run after that window's content
        // view is set. With no dialog or no window, nothing changes.
        dialog?.window?.decorView?.apply {
            run {
                val message = this.findViewById<TextView>(R.id.tv_message)
                message.movementMethod = LinkMovementMethod.getInstance()
                // A transparent highlight hides the background that LinkMovementMethod paints over
                // a pressed link.
                message.highlightColor = ContextCompat.getColor(
                    message.context, android.R.color.transparent
                )
                val ssb = SpannableStringBuilder()
                ssb.append(message.text)
                val len = message.text.length
                for (info in list) {
                    val length = info.name.length
                    var index = 0
                    // Each search starts at index, and a hit moves index just past the match.
                    // Example: a 19-character text with "Terms" at 4 and 14 gives hits at 4 (index
                    // becomes 9) and 14 (index becomes 19). Then 19 + 5 exceeds 19, so the
                    // loop stops.
                    while (index + length <= len) {
                        val code: Int = message.text.indexOf(info.name, index)
                        if (code == -1) {
                            break
                        } else {
                            index = code + length
                        }
                        val prsn = PrivacyLinkSpan(info, activity)
                        // Positions found in message.text are valid in ssb because ssb holds a
                        // copy of that text. Exclusive bounds keep a link from growing when text
                        // is inserted at its edges.
                        ssb.setSpan(prsn, code, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
                // The spans only take effect once the builder replaces the view's text.
                message.text = ssb
            }
        }
    }

    /**
     * An AlertDialog whose dismiss skips the platform dismiss when its hosting Activity is
     * finishing or cannot be found.
     */
    internal class ClickableDialog(context: Context, val params: ActivityActionSheet) : AlertDialog(context){
        override fun dismiss() {
            //防止有的时候activity已经被销毁的时候之前没有被dismiss
            var realContext:Context? = null
            // Finds the hosting Activity either as the context itself or one ContextWrapper level
            // down. Any other context, or a finishing Activity, returns without dismissing.
            val current: Context? = context
            if (current != null) {
                realContext = if (current is Activity) {
                    if (current.isFinishing) {
                        current.isDestroyed
                        return
                    }
                    current
                } else {
                    if (current !is ContextWrapper) return
                    val base = current.baseContext
                    if(base !is Activity){
                        return
                    }else{
                        if (base.isFinishing) {
                            base.isDestroyed
                            return
                        }
                    }
                    base
                }
            }

            // realContext stays null when context is null, so such a dialog is not dismissed
            // either.
            if(realContext is Activity) {
                super.dismiss()
            }

        }
    }

    companion object {
        /**
         * Log tag for the manager's own checks. The window setup logs use a separate literal tag.
         */
        private const val TAG = "DialogManager"
    }
}
