/*
 * Holds the state of an app-update download: its config, callbacks, service binder, and finished
 * and cancelled flags, all null or false until assigned. The nested Builder is empty.
 */
package unnamed

import com.duowan.appupdatelib.defaultimp.DownloadService

class AppUpdateDownloader : UpdateDownloadApi{

    class Builder {

    }

    var config: UpdateConfig? = null
    var state: UpdateDownloadCallback3? = null
    var listener: DownloadService.ServiceBinder? = null

    var callback: PatchingDownloadListener? = null
    var finished = false
    var cancelled = false
}
