/*
 * Holds the state of an app-update download: its service connection, callbacks, service binder, and finished
 * and cancelled flags, all null or false until assigned. The nested Builder is empty.
 */
package unnamed

import com.duowan.appupdatelib.defaultimp.DownloadService

class AppUpdateDownloader {

    class Builder {

    }

    var config: DownloadServiceConnection? = null
    var downloadTaskCallback: Downloader? = null
    var listener: DownloadService.ServiceBinder? = null

    var callback: PatchingDownloadListener? = null
    var finished = false
    var cancelled = false
}
