/*
 * Shows a centered message dialog over an activity that the user cannot cancel and that closes
 * itself after two seconds. show creates and displays it, then posts a delayed task on the main
 * looper. That task dismisses the dialog if it is still showing and then runs the callback.
 * onCreate sets the layout, the window attributes and the message text.
 */
package com.yy.yycampro.login.main

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.MainThread
import com.yy.yycampro.login.R
import tv.athena.klog.api.KLog

/**
 * Description: WaitingDialog
 */
class WaitingDialog(ownerActivity: Activity, private val msg: String) :
    Dialog(ownerActivity, android.R.style.Theme_Material_Light_Dialog_NoActionBar) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_yy_login_loading_state)


        val wm = window
        // The window attributes are read, changed and written back so the changes take effect.
        val layoutParams = wm?.attributes
        layoutParams?.gravity = Gravity.CENTER
        layoutParams?.dimAmount = 0.0f //设置背景完全透明
        // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the windows behind it.
        layoutParams?.let { it.flags = it.flags or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL }
        wm?.attributes = layoutParams

        val tv = findViewById<TextView>(R.id.tvMessage)
        tv.text = msg
        // Back presses and outside taps are ignored, so only the delayed task closes the dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    companion object {
        const val DEFAULT_VALUE = 0

        @MainThread
        fun show(activity: Activity?, msg: String, callback: () -> Unit?) {
            // With no activity nothing is shown and the callback never runs.
            if (activity == null) {
                return
            }
            KLog.i("WaitingDialog", "show $activity, $msg")
            val dialog = WaitingDialog(activity, msg)
            dialog.show()
            Handler(Looper.getMainLooper()).postDelayed({
                // Checked because the dialog may already be gone; the callback runs either way,
                // 2000 ms after show.
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                callback()
            }, 2000)
        }
    }

}
