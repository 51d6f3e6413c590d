package tv.athena.live.beauty.ui.business.effect.data

/**
 * Download state of an effect shown in a panel list.
 */
enum class DownLoadType {
    UnDownLoad,
    DownLoading,
    IsDownLoaded,
    DownLoadFail
}
