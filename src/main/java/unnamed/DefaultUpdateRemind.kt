/*
 * Gives default dialogs and toasts for an update flow that an UpdateHandler drives. Each display
 * method first checks with isActivityAlive that the handler's context is a live Activity. It then
 * builds the UI on that Activity and reports the pop-up through ResultReporter, and it logs
 * whether or not anything was shown. The manual and auto dialogs hand the download to an
 * UpdateRemindClickListener. The force path shows a progress dialog and starts the download at
 * once, with no button press. Installation goes straight to ApkInstaller without validation.
 */
package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.widget.Toast
import com.duowan.appupdatelib.bean.UpdateEntity
import java.io.File

/**
 * @Description 新版本弹窗
 */
internal class DefaultUpdateRemind : UpdateRemind {
    /**
     * The dialog cannot be cancelled, so only its buttons close it. The positive button gets an
     * UpdateRemindClickListener built from the handler and entity, and the negative button gets
     * DismissClickListener.
     */
    override fun showManualUpdateDialog(updateHandler: UpdateHandler, entity: UpdateEntity) {
        val context = updateHandler.getContext()
        if (isActivityAlive(context)) {
            // isActivityAlive has already checked that the context is an Activity, so this cast
            // cannot fail.
            val activity = context as Activity

            val builder = AlertDialog.Builder(activity)
            builder.setMessage(entity.des)
            builder.setCancelable(false)
            builder.setPositiveButton(
                "立即下载",
                UpdateRemindClickListener(
                    updateHandler,
                    entity
                )
            )
            builder.setNegativeButton("以后再说", DismissClickListener)
            val dialog: android.app.AlertDialog = builder.create()
            dialog.show()

            // The pop-up is reported only when the dialog was actually shown, while the log line
            // below runs either way.
            ResultReporter.reportPopDialog()
        }

        Logger.info("DefaultUpdateRemind", "showManualUpdateDialog: show ")
    }

    /**
     * Same as the manual dialog, except that the negative button uses
     * DismissDialogListener.INSTANCE.
     */
    override fun showAutoUpdateDialog(updateHandler: UpdateHandler, entity: UpdateEntity) {
        val context = updateHandler.getContext()
        if (isActivityAlive(context)) {
            val activity = context as Activity

            val builder = AlertDialog.Builder(activity)
            builder.setMessage(entity.des)
            builder.setCancelable(false)
            builder.setPositiveButton(
                "立即下载",
                UpdateRemindClickListener(
                    updateHandler,
                    entity
                )
            )
            builder.setNegativeButton("以后再说", DismissDialogListener.INSTANCE)
            val dialog: android.app.AlertDialog = builder.create()
            dialog.show()

            ResultReporter.reportPopDialog()
        }

        Logger.info("DefaultUpdateRemind", "showAutoUpdateDialog: show ")
    }

    override fun showForceDialog(updateHandler: UpdateHandler, entity: UpdateEntity) {

        val context = updateHandler.getContext()
        if (isActivityAlive(context)) {
            val activity = context as Activity

            // Both flags are false: the progress is not indeterminate and the dialog cannot be
            // cancelled. The returned dialog is not kept.
            ProgressDialog.show(activity, "更新中", "正在更新", false, false)

            ResultReporter.reportPopDialog()

            // The download starts only when the activity check passed. For a dead context, only
            // the log line runs.
            updateHandler.startDownload(updateHandler, entity)
        }

        Logger.info("DefaultUpdateRemind", "showForceDialog: show ")
    }

    override fun showDownloadingToast(updateHandler: UpdateHandler) {
        if (isActivityAlive(updateHandler.getContext())) {
            // The toast appears only over a live activity, but it uses the same context.
            Toast.makeText(updateHandler.getContext(), "新版本正在下载", Toast.LENGTH_SHORT).show()
        }
    }

    override fun showNoUpdateDialog(updateHandler: UpdateHandler) {
        val context = updateHandler.getContext()
        if (isActivityAlive(context)) {
            val activity = context as Activity

            val builder = AlertDialog.Builder(activity)
            builder.setMessage("未检测到新版本")
            // The dialog can be cancelled and its only button has no listener, so both ways simply
            // close it.
            builder.setCancelable(true)
            builder.setPositiveButton("确定", null)
            val dialog: android.app.AlertDialog = builder.create()
            dialog.show()

            ResultReporter.reportPopDialog()
        }

        Logger.info("DefaultUpdateRemind", "showNoUpdateDialog: show ")
    }

    /**
     * Only logs the description and shows no UI.
     */
    override fun showGoAppStoreUpdateDialog(des: String) {
        Logger.info("DefaultUpdateRemind", "showGoAppStoreUpdateDialog $des")
    }

    /**
     * The entity is not used; only the file is passed on.
     */
    override fun installApk(entity: UpdateEntity, file: File) {
        ApkInstaller.installApkWithoutValidation(file)
    }

    companion object {
        @JvmStatic
        fun isActivityAlive(context: Context?): Boolean {
            if (context == null || context !is Activity) {
                Logger.warn("DefaultUpdateRemind", "mContext ==> $context")
                return false
            }

            if (context.isFinishing) {
                Logger.warn("DefaultUpdateRemind", "activity is finishing")
                return false
            }
            if (context.isDestroyed) {
                Logger.warn("DefaultUpdateRemind", "activity is isDestroyed")
                return false
            }
            return true
        }
    }
}
