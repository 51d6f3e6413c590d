/*
 * Camera preview settings kept in the common preferences and cached after the first read: whether
 * the preview fits the screen (else it fills it), and whether stabilization is on.
 */
package unnamed

object PreviewSettings {
    @JvmField
    var previewScaleFit: Boolean? = null
}

object SettingsRepo {
    fun isFit(): Boolean = PreviewSettings.previewScaleFit
        ?: CommonPrefs.instance.getBoolean("sp_preview_scale_fit", false).also { PreviewSettings.previewScaleFit = it }
}

object StabilizationSettings {
    @JvmField
    var stabilizationEnabled: Boolean? = null

    fun isEnabled(): Boolean = stabilizationEnabled
        ?: CommonPrefs.instance.getBoolean("sp_camera_stabilization_enabled", false).also { stabilizationEnabled = it }
}
