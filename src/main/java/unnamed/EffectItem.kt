/*
 * Wraps a ServerEffect with a download state taken from its hasDownload flag at construction;
 * updateDownloadState checks the cache again and refreshes that state.
 */
package unnamed

import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.business.effect.data.DownLoadType

class EffectItem(val effect: ServerEffect) {
    var downloadType: DownLoadType =
        if (effect.hasDownload) DownLoadType.IsDownLoaded else DownLoadType.UnDownLoad
    var updated = false

    val ready: Boolean = true

    fun updateDownloadState(cacheDir: CacheDir, doAsync: Boolean = false, overwrite: Boolean = false) {
        // Checks again only when doAsync forces it or the item is not yet downloaded, so a
        // downloaded item otherwise stays downloaded.
        if (doAsync || downloadType == DownLoadType.UnDownLoad) {
            effect.checkHasDownLoad(cacheDir, overwrite)
            downloadType = if (effect.hasDownload) DownLoadType.IsDownLoaded else DownLoadType.UnDownLoad
        }
    }
}
