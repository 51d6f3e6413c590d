/*
 * Shows an app upgrade prompt as a dialog fragment. Its title, version, release notes, forced flag
 * and earlier download progress come from the arguments bundle. onCreateView reads those arguments
 * and wires the two buttons. onViewCreated sizes the dialog and then fires showCallback. onDismiss
 * reports the current downStatus through dismissCallback. The owner drives progress from outside
 * through the public view references and calls onDownloadComplete when the file is ready; that
 * method is the only place in this class where downStatus changes.
 */
package com.yy.yycampro.person.main.appupdate

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.ComponentDialog
import com.yy.yycampro.person.R
import tv.athena.klog.api.KLog
import unnamed.BaseDialogFragment
import unnamed.DialogClickListener
import unnamed.DisplayUtils
import unnamed.DismissBackCallback
import unnamed.ScreenSize

class UpgradeApkDialog : BaseDialogFragment() {
    /**
     * Read from the IS_FORCE argument in onCreateView. While it is true, the cancel button stays
     * hidden and the confirm button gets a larger bottom margin.
     */
    var isForce = false
    var cancelButton: TextView? = null
    var confirmButton: TextView? = null
    var progressBar: ProgressBar? = null
    var progressText: TextView? = null
    /**
     * Earlier download progress from the LAST_PROGRESS argument. Any value above zero relabels
     * confirm to the continue-update text; 0 or a missing key keeps the layout's default label.
     */
    var lastProgress = 0

    // Confirm hands the download state on (download, continue or install); dismissal tells it too.
    var updateHandler: ((DownStatus) -> Unit)? = null
    var dismissCallback: ((DownStatus) -> Unit)? = null
    var showCallback: (() -> Unit)? = null
    private val tag = "UpgradeApkPopupComponent"
    var downStatus = DownStatus.NONE
        private set

    fun getTAG(): String {
        return tag
    }

    /**
     * Switches the dialog to its install state: the progress views go away, confirm shows the
     * install label, and cancel returns only for an optional upgrade. If onCreateView has not yet
     * found the views, the null checks skip them, but downStatus is still set to DOWNLOAD_FINISH.
     */
    fun onDownloadComplete() {
        KLog.i(tag, "onDownloadComplete")
        downStatus = DownStatus.DOWNLOAD_FINISH
        confirmButton?.visibility = View.VISIBLE
        if (!isForce) {
            cancelButton?.visibility = View.VISIBLE
        }
        progressBar?.visibility = View.GONE
        progressText?.visibility = View.GONE
        confirmButton?.text = "安装新版本"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The transparent window background and missing title bar leave only the inflated layout
        // visible. Tapping outside does not close the dialog, and back presses go to
        // DismissBackCallback.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCanceledOnTouchOutside(false)
        (dialog as? ComponentDialog)?.onBackPressedDispatcher?.addCallback(this, DismissBackCallback(this))

        var titleStr = ""
        var versionStr = ""
        var contentStr = ""
        val bundle = arguments
        if (bundle != null) {
            isForce = bundle.getBoolean("IS_FORCE")
            titleStr = bundle.getString("TITLE", "")
            versionStr = bundle.getString("VERSION", "")
            contentStr = bundle.getString("CONTENT", "")
            lastProgress = bundle.getInt("LAST_PROGRESS")
        }
        KLog.i(tag, "onCreateUpgradeView mIsForce:${isForce} mLastProgress:${lastProgress}")
        val view = inflater.inflate(R.layout.view_upgrade_apk, container, false)
        cancelButton = view.findViewById(R.id.popup_upgrade_cancel)
        confirmButton = view.findViewById(R.id.popup_upgrade_confirm)
        progressText = view.findViewById(R.id.popup_upgrade_progress_txt)
        progressBar = view.findViewById(R.id.popup_upgrade_progress_bar)
        val titleView = view.findViewById<TextView>(R.id.popup_upgrade_title)
        titleView.text = titleStr

        val versionView = view.findViewById<TextView>(R.id.popup_upgrade_version)
        // An empty or missing version string hides the version row instead of showing a blank
        // line.
        if (TextUtils.isEmpty(versionStr)) {
            versionView.visibility = View.GONE
        } else {
            versionView.visibility = View.VISIBLE
            versionView.text = versionStr
        }

        val contentTextView = view.findViewById<TextView>(R.id.popup_upgrade_content)
        contentTextView.text = contentStr
        contentTextView.movementMethod = ScrollingMovementMethod.getInstance()

        if (!isForce) {
            cancelButton?.visibility = View.VISIBLE
            // DialogClickListener receives this dialog and an index: 0 is wired to cancel and 1 to
            // confirm.
            cancelButton?.setOnClickListener(DialogClickListener(this, 0))
        } else {
            cancelButton?.visibility = View.GONE
        }
        confirmButton?.setOnClickListener(DialogClickListener(this, 1))

        if (lastProgress > 0) {
            confirmButton?.text = "继续更新"
        }
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        KLog.i(tag, "onDestroy")
    }

    override fun onDismiss(dialogInterface: DialogInterface) {
        super.onDismiss(dialogInterface)
        KLog.i(tag, "onDismiss mApkStatus:$downStatus")
        dismissCallback?.invoke(downStatus)
    }

    override fun onPause() {
        super.onPause()
        KLog.i(tag, "onPause")
    }

    override fun onResume() {
        super.onResume()
        KLog.i(tag, "onResume")
    }

    override fun onStop() {
        super.onStop()
        KLog.i(tag, "onStop")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val param = view.layoutParams
        // The width is the screen width minus 84 dp, leaving 42 dp on each side. For example, a
        // 1080 px screen at density 3 gives 1080 − 252 = 828 px.
        param.width = ScreenSize.screenWidth - DisplayUtils.dpToPxInt(84)
        view.layoutParams = param

        // This cast requires that onCreateView has already set confirmButton and that its parent
        // uses margin layout params; otherwise it throws. The bottom margin grows from 8 dp to 16
        // dp when cancel is hidden for a forced upgrade.
        val marginPParams = confirmButton?.layoutParams as ViewGroup.MarginLayoutParams
        val bottom = if (isForce) {
            DisplayUtils.dpToPxInt(16)
        } else {
            DisplayUtils.dpToPxInt(8)
        }
        marginPParams.setMargins(marginPParams.leftMargin, marginPParams.topMargin, marginPParams.rightMargin, bottom)
        confirmButton?.layoutParams = marginPParams

        // showCallback runs only after the width and margins have been applied.
        showCallback?.invoke()
        KLog.i(tag, "onViewCreated")
    }
}
