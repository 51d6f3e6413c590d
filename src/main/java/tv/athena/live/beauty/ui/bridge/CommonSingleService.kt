package tv.athena.live.beauty.ui.bridge

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.view.View
import tv.athena.live.beauty.ui.bridge.toast.ToastService
import tv.athena.live.beauty.ui.newui.effect.dialog.CommonDialogService
import unnamed.AppContextHolder
import unnamed.MessageHelper

/**
 * What the beauty panels ask of the host app: screen orientation and size, its UI flags, system
 * services and toasts, which it shows through a ToastService. Orientation and size are read from
 * the app's current configuration.
 */
object CommonSingleService : MessageHelper {
    private val toast = ToastService()

    fun getContext(): Context = AppContextHolder.application

    fun getResources(): Resources = getContext().resources

    fun getSystemService(name: String): Any? = getContext().getSystemService(name)

    fun isLandscape(): Boolean = getResources().configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    fun isLandScape(): Boolean = isLandscape()

    fun isPortrait(): Boolean = !isLandscape()

    fun isVerticalLayout(): Boolean = !isLandscape()

    /** The landscape panels are shown while the screen is landscape. */
    fun isCurrentLandscapeThemeStyle(): Boolean = isLandscape()

    fun isLandScapeEffectSelectState(): Boolean = isLandscape()

    /** Whether the screen must turn to portrait before a portrait-only page opens. */
    fun needsPortrait(): Boolean = isLandscape()

    fun isRightToLeft(): Boolean = getResources().configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

    /** Narrow screens (under 360dp wide) get the compact layouts and four-column grids. */
    fun isSmallScreen(): Boolean = getResources().configuration.smallestScreenWidthDp in 1 until 360

    fun isCompactLayout(): Boolean = isSmallScreen()

    fun isCompactMode(): Boolean = isSmallScreen()

    fun isFourColumnGrid(): Boolean = isSmallScreen()

    /** This app shows the new beauty UI. */
    fun isNewUi(): Boolean = true

    fun isNewUiEnabled(): Boolean = true

    fun isNewStyle(): Boolean = true

    /** The host has no single-stream live mode, hooked SDK camera or full-screen live room. */
    fun isEnabled(): Boolean = false

    fun isSingleEnabled(): Boolean = false

    fun isHookCameraForSdk(): Boolean = false

    fun isFullScreen(): Boolean = false

    fun isAdjustModeForced(): Boolean = false

    fun shouldHideNavigationBar(): Boolean = false

    override fun showToast(text: String) = toast.showToast(text)

    override fun showToastForDuration(duration: Int, text: String) = toast.showToastForDuration(duration, text)

    fun showToast(duration: Int, text: String) = toast.showToastForDuration(duration, text)

    fun show(duration: Int, text: String) = toast.showToastForDuration(duration, text)

    fun showMessage(duration: Int, text: String) = toast.showToastForDuration(duration, text)

    fun showTip(duration: Int, text: String) = toast.showToastForDuration(duration, text)
}

@get:JvmName("commonSingleServiceValue")
val commonSingleService: CommonSingleService get() = CommonSingleService

fun commonSingleService(): CommonSingleService = CommonSingleService

fun getCommonSingleService(): CommonSingleService = CommonSingleService

@get:JvmName("commonServiceValue")
val commonService: CommonSingleService get() = CommonSingleService

fun commonService(): CommonSingleService = CommonSingleService

fun getCommonService(): CommonSingleService = CommonSingleService

fun orientationService(): CommonSingleService = CommonSingleService

@get:JvmName("toastServiceValue")
val toastService: CommonSingleService get() = CommonSingleService

fun toastService(): CommonSingleService = CommonSingleService

fun getToastService(): CommonSingleService = CommonSingleService

fun toastBridge(): CommonSingleService = CommonSingleService

fun getMessageHelper(): CommonSingleService = CommonSingleService

@JvmField
val commonDialogService: Lazy<CommonDialogService> = lazy { CommonDialogService }
