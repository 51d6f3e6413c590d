/*
 * The update checker as its listeners and dialogs see it: it downloads the found version, reports
 * state and progress, closes its popup, finds the downloaded APK and parses the server's reply.
 */
package unnamed

import android.content.Context
import com.duowan.appupdatelib.bean.UpdateEntity
import java.io.File
import java.io.IOException

interface UpdateHandler {
    fun getContext(): Context?

    fun notifyStateChanged(updateHandler: UpdateHandler)

    fun downloadUpdate(updateEntity: UpdateEntity, flag: Boolean)

    fun dismissPopup()

    fun getApkFile(updateEntity: UpdateEntity): File?

    @Throws(IOException::class)
    fun startDownload(updateHandler: UpdateHandler, updateEntity: UpdateEntity)

    fun notifyProgress(i: Int)

    fun parseJson(json: String): Pair<UpdateEntity?, String>

    /** Told just before an APK is handed to the installer. */
    interface InstallListener {
        fun beforeInstall()
    }
}
