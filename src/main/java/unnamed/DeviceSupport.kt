/*
 * What the app's shared code may ask of the home screen, which implements this: its orientation,
 * switching it, and the workspace items it shows. ActivityTracker hands the latest created one out.
 */
package unnamed

import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem

interface DeviceSupport {
    /** Whether the home screen is laid out in landscape. */
    fun isLandscape(): Boolean

    fun switchToPortrait(byUser: Boolean): Boolean

    fun switchToLandscape(byUser: Boolean): Boolean

    fun notifyResourceListChanged()

    fun notifyItemRestored(item: ResourceItem)

    fun notifyTriggerChanged(item: ResourceItem)

    fun setPortrait(portrait: Boolean) {
        if (portrait) switchToPortrait(false) else switchToLandscape(false)
    }

    // The layout checks of the dialogs and panels all ask the landscape question under these names.
    fun isHorizontal() = isLandscape()
    fun isSupported() = isLandscape()
    fun isTablet() = isLandscape()
    fun isNarrowScreen() = isLandscape()
    fun isCompact() = isLandscape()
    fun shouldUseVerticalDialog() = isLandscape()
    fun isImmersionBar() = isLandscape()
    fun isPreviewSupported() = isLandscape()
    fun isVip3() = isLandscape()

    /** Activity's own immersive flag, which the home screen inherits from Activity. */
    fun isImmersive(): Boolean

    companion object {
        val deviceInfo: DeviceSupport? get() = ActivityTracker.deviceSupport
    }
}
