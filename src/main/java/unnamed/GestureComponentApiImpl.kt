/*
 * Serves the public and inner gesture APIs from a GestureComponentViewModel and reaches the beauty
 * manager through the view model's component cast to GestureComponent. Opening the panel reports a
 * click on the gesture category and then shows a dialog fragment. The dev-config query reads a
 * saved gesture history from the default shared preferences, and the render hold switches all
 * effect rendering on or off.
 */
package unnamed

import kotlinx.coroutines.flow.StateFlow

import tv.athena.live.beauty.component.gesture.GestureComponent
import tv.athena.live.beauty.component.gesture.GestureComponentViewModel
import tv.athena.live.beauty.component.gesture.api.IGestureComponentApi
import tv.athena.live.beauty.component.gesture.api.inner.IInnerGestureComponentApi
import tv.athena.live.beauty.ui.business.effect.kind.GestureEffectRepository
import tv.athena.live.beauty.ui.newui.effect.gesture.GestureEffectDialogFragment
import tv.athena.live.beauty.R

internal class GestureComponentApiImpl(val viewModel: GestureComponentViewModel) :
        IGestureComponentApi,
    IInnerGestureComponentApi {

    override fun showPanel(panelParams: PanelShowParams) {
        BeautyLog.logInfo(TAG, "showPanel")

        // This is a nullable cast, so with no component the report below is skipped, yet the
        // dialog is still built with a null manager.
        val beautyManager = (viewModel.component as GestureComponent?)?.manager
        beautyManager?.store?.effectSelector?.reportFirstBeautyModuleClick(ResourceUtils.getString(R.string.hiyo_effect_category_gesture))

        val context = panelParams.fragmentManager
        // With no fragment manager the panel is not shown, though the click has already been
        // reported.
        if (context != null) {
            val gestureEffectDialogFragment =
                GestureEffectDialogFragment(beautyManager, viewModel, panelParams)
            gestureEffectDialogFragment.show(
                context,
                "GestureEffectDialogFragment"
            )
        }
    }

    override fun dispatchEvent(event: Event) = false

    override val lastGestureDevConfig: String
        get() = readLastGestureDevConfig()

    private fun readLastGestureDevConfig(): String {
        val timeSecond =
            ((viewModel.component as GestureComponent?)?.manager?.store?.getStickerManager()?.elapsedTime
                ?: return "未登录")
        // The store's ready state chooses between the offline key and the regular key, and both
        // come from the same elapsed time.
        val prefKey = if ((viewModel.component as GestureComponent?)?.manager?.store?.isBeautyDataOfflineMode() == true) {
            GestureEffectRepository.GestureEffectKeys.offlineGestureKey(timeSecond)
        } else {
            GestureEffectRepository.GestureEffectKeys.gestureKey(timeSecond)
        }
        val pref = SharedPrefsUtils.getDefaultPreferences()
        var gestureConfig = ""

        // Each parsed entry is added with a leading space, so names a and b give " a b".
        pref.getString(prefKey, "")?.let { configString ->
            gestureConfig = GestureListSerializer.parse(configString)
                .fold("") { sum, element -> "$sum ${element.name}" }
        }
        // A missing or empty preference, or one that parses to no entries, gives the string null.
        return if (gestureConfig.isEmpty()) "null" else gestureConfig
    }

    override val gesturePanelOpenFlow: StateFlow<Boolean>?
        get() = (viewModel.effectManagerFlow.value as GestureEffectRepository?)?.readyFlow

    override fun holdOnRender(holdOn: Boolean) {
        LogUtil.logBoolean("[holdOnRender] holdOn:", TAG, holdOn)
        BeautyLog.logInfo("GestureComponentViewModel", "[holdOnRender] holdOn:$holdOn")
        viewModel.effectManager?.let { effectManager ->
            LogUtil.logBoolean("[GestureEffectRender] [holdOn] ", "GestureEffectRender", holdOn)
            effectManager.holdOnAll(holdOn)
        }
    }

    companion object {
        private const val TAG = "GestureComponentApiImpl"
    }
}
