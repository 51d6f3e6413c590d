/*
 * The connection an AppUpdateDownloader binds DownloadService with. Once bound it keeps the
 * service binder, hands the binder the entity and a service callback that reports to the
 * downloader's task callback, and starts the entity's download through its network service.
 */
package unnamed

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.duowan.appupdatelib.bean.UpdateEntity
import com.duowan.appupdatelib.defaultimp.DownloadService

class DownloadServiceConnection(
    private val downloader: AppUpdateDownloader,
    private val updateInfo: UpdateEntity
) : ServiceConnection {
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        val binder = service as? DownloadService.ServiceBinder ?: return
        downloader.listener = binder
        // bound: a forced update that restarts the download unbinds this connection first
        downloader.cancelled = true
        val callback = binder.outer.Callback(updateInfo, downloader.downloadTaskCallback ?: return)
        binder.downloadTask = callback
        binder.updateEntity = updateInfo
        updateInfo.networkService?.startDownload(updateInfo, callback)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        downloader.listener = null
    }
}
