/*
 * Connects an update download to the bound DownloadService: once bound, the service's binder gets
 * a Callback for the entity, which reports to the downloader, and the entity's network service
 * starts the download with that callback.
 */
package unnamed

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.duowan.appupdatelib.bean.UpdateEntity
import com.duowan.appupdatelib.defaultimp.DownloadService

class DownloadServiceConnection(
    val downloader: AppUpdateDownloader,
    val updateEntity: UpdateEntity
) : ServiceConnection {
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        val binder = service as DownloadService.ServiceBinder
        val callback = binder.outer.Callback(updateEntity, downloader)
        binder.downloadTask = callback
        binder.updateEntity = updateEntity
        downloader.listener = binder
        updateEntity.networkService?.startDownload(updateEntity, callback)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        downloader.listener = null
    }
}
