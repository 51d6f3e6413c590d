/*
 * Drives the green-screen matting settings panel by building two item lists and publishing the
 * active one through itemsFlow. The first list holds an on/off switch and a placeholder picker,
 * and the second holds a back header plus four colour choices; useSecondItems decides which list
 * is shown. Colour clicks go through onColorItemClick, which applies a fixed colour, starts AI
 * colour detection or opens the take-colour fragment. That fragment maps a touch with
 * rotatePositionIfNeed and getColorByPosition. Every repository call goes through
 * mattingManager.greenMattingRepoFlow and does nothing while that flow holds null.
 */
package tv.athena.live.beauty.ui.matting.viewmodel

import android.text.TextUtils
import android.util.Size
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlin.coroutines.resume
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import tv.athena.live.beauty.R
import tv.athena.live.beauty.component.matting.MattingComponentViewModel
import tv.athena.live.beauty.component.matting.data.ColorOptType
import tv.athena.live.beauty.component.matting.data.GreenMattingParam
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.matting.model.ColorItem
import tv.athena.live.beauty.ui.matting.model.PickerItem
import tv.athena.live.beauty.ui.matting.model.SecondHeaderItem
import tv.athena.live.beauty.ui.matting.model.SwitchItem
import tv.athena.live.beauty.ui.matting.view.GreenMattingSettingDialogManager
import tv.athena.live.beauty.ui.matting.view.GreenMattingTakeColorFragment
import tv.athena.live.beauty.utils.ContinuationCallback
import tv.athena.live.videoeffect.api.CLOCKWISE_ANGLE
import unnamed.BeautyCoroutineScope
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.BeautyModes
import unnamed.ManualKeyingColorCallback
import unnamed.LogUtils

class GreenMattingSettingViewModel(
    val mattingConfig: BeautyManager,
    val mattingManager: MattingComponentViewModel
) : ViewModel() {

    /**
     * Read once at construction, so it stays null if the repository was not yet available then.
     */
    val infoFlow = mattingManager.greenMattingRepoFlow.value?.serverEffectsFlow
    /**
     * firstItems and secondItems are cleared and refilled in place, so itemsFlow keeps pointing at
     * the same list objects across rebuilds.
     */
    val firstItems = ArrayList<Any>()
    val secondItems = ArrayList<Any>()
    /**
     * The StateFlow compares by equality, so switching to the other list notifies collectors,
     * while re-emitting an equal list does not.
     */
    val itemsFlow = MutableStateFlow<ArrayList<Any>>(firstItems)
    val selectedColorFlow = MutableStateFlow<String?>(null)
    /**
     * Assigned from outside this class and run when the placeholder picker is clicked; a null
     * value makes that click do nothing.
     */
    var pendingAction: (() -> Unit)? = null
    /**
     * Set true by the switch click and false by the header click; initSecondItems reads it to
     * choose which list to publish.
     */
    var useSecondItems = false

    /**
     * Set by the dialog to refresh its list; run each time initSecondItems has rebuilt and
     * published the lists.
     */
    var initViewModelCallback: (() -> Unit)? = null

    val effectService = this.mattingConfig.store?.getTimerHelper()

    private var bgColorJob: Job? = null

    companion object {
        private const val TAG = "green==GreenMattingSettingViewModel"
    }

    /**
     * Rebuilds the first list as well before building the second, so both lists reflect the
     * current repository and config state.
     */
    fun initSecondItems() {
        initFirstItems()
        BeautyLog.logInfo(TAG, "initSecondItems:")
        secondItems.clear()
        val rotateItem = SecondHeaderItem()
        // The header acts as a back button: it clears the flag and shows the first list again.
        rotateItem.onItemClick = {
            useSecondItems = false
            itemsFlow.tryEmit(firstItems)
        }
        secondItems.add(rotateItem)
        val greenItem = ColorItem().apply {
            iconId = R.drawable.beauty_green_mask_green
            title = BeautyModes.getAppContext().getString(R.string.green_mask_set_green)
            color = "#00833b"
        }
        BeautyLog.logInfo(
            TAG,
            "initSecondItems green greenMattingConfig=${mattingConfig.provider.getGreenMattingChromaConfig().value}"
        )
        // The hard-coded colour above is only a default; a non-empty green colour from the config
        // replaces it.
        mattingConfig.provider.getGreenMattingChromaConfig().value?.let {
            if (!TextUtils.isEmpty(it.chromaKeyColorGreen)) {
                greenItem.color = it.chromaKeyColorGreen
            }
        }
        greenItem.optType = ColorOptType.SET_GREEN
        greenItem.onItemClick = {
            onColorItemClick(greenItem)
        }
        secondItems.add(greenItem)

        val blueItem = ColorItem().apply {
            iconId = R.drawable.beauty_green_mask_blue
            title = BeautyModes.getAppContext().getString(R.string.green_mask_set_blue)
            color = "#0021a0"
        }
        BeautyLog.logInfo(
            TAG,
            "initSecondItems blue greenMattingConfig=${mattingConfig.provider.getGreenMattingChromaConfig().value}"
        )
        // Same override rule as for green, using the config's blue colour.
        mattingConfig.provider.getGreenMattingChromaConfig().value?.let {
            if (!TextUtils.isEmpty(it.chromaKeyColorBlue)) {
                blueItem.color = it.chromaKeyColorBlue
            }
        }
        blueItem.optType = ColorOptType.SET_BLUE
        blueItem.onItemClick = {
            onColorItemClick(blueItem)
        }
        secondItems.add(blueItem)

        val aiItem = ColorItem().apply {
            iconId = R.drawable.beauty_green_mask_ai
            title = BeautyModes.getAppContext().getString(R.string.green_mask_ai_get_color)
        }
        aiItem.optType = ColorOptType.AI_GET_COLOR
        aiItem.onItemClick = {
            onColorItemClick(aiItem)
        }
        secondItems.add(aiItem)
        val takeItem = ColorItem().apply {
            iconId = R.drawable.beauty_green_mask_take
            title = BeautyModes.getAppContext().getString(R.string.green_mask_ai_take_color)
        }
        takeItem.optType = ColorOptType.AUTO_GET_COLOR
        takeItem.onItemClick = {
            onColorItemClick(takeItem)
        }
        secondItems.add(takeItem)
        // Copies every background colour the repository reports into selectedColorFlow until
        // viewModelScope is cancelled. Each call of this method replaces the previous collector.
        bgColorJob?.cancel()
        bgColorJob = viewModelScope.launch {
            mattingManager.greenMattingRepoFlow.value?.bgColorFlow?.collect {
                selectedColorFlow.value = it
            }
        }
        // Publishes the list matching the current mode, so calling this from the switch, after the
        // flag is set, shows the colour list.
        if (useSecondItems) {
            itemsFlow.tryEmit(secondItems)
        } else {
            itemsFlow.tryEmit(firstItems)
        }
        initViewModelCallback?.invoke()
    }

    /**
     * Rebuilds only the first list and does not emit it, so callers must publish itemsFlow
     * themselves.
     */
    fun initFirstItems() {
        BeautyLog.logInfo(TAG, "initFirstItems:")
        firstItems.clear()
        val switchItem = SwitchItem().apply {
            // The switch starts checked only when the repository exists and its switch info
            // reports open; a missing repository or missing info leaves it unchecked.
            val repo = mattingManager.greenMattingRepoFlow.value
            var hasGreenMatting = false
            if (repo != null) {
                val greenMattingInfo = repo.switchInfoFlow.value
                if (greenMattingInfo != null && greenMattingInfo.open) {
                    hasGreenMatting = true
                }
                BeautyLog.logInfo(TAG, "hasGreenMatting greenMattingInfo:$greenMattingInfo")
            }
            checked = hasGreenMatting
        }
        // A checked switch opens the colour list; an unchecked one resets the matting setting and
        // stays on the first list.
        switchItem.onItemClick = {
            // The row has already toggled checked; the repository records the new switch state.
            mattingManager.greenMattingRepoFlow.value?.updateGreenMattingSwitchInfo(switchItem.checked)
            if (switchItem.checked) {
                useSecondItems = true
                initSecondItems()
            } else {
                resetGreenMattingSetting()
            }
        }
        firstItems.add(switchItem)
        val placeHolderItem = PickerItem().apply {
            title = BeautyModes.getAppContext().getString(R.string.green_mask_arrow_place_hold)
            iconId = R.drawable.beauty_green_mask_place
        }
        placeHolderItem.onItemClick = {
            pendingAction?.invoke()
        }
        firstItems.add(placeHolderItem)
    }

    /**
     * Clears the selected colour and the repository's background colour, launches the repository
     * reset, then launches AI colour detection. The AI option type is recorded right away, before
     * either coroutine finishes.
     */
    fun resetGreenMattingSetting() {
        BeautyLog.logInfo(TAG, "resetGreenMattingSetting")
        selectedColorFlow.tryEmit(null)
        mattingManager.greenMattingRepoFlow.value?.let { repo ->
            viewModelScope.launch {
                repo.resetGreenMattingSetting()
            }
            repo.bgColorFlow.tryEmit(null)
            BeautyLog.logInfo(TAG, "startAiGetColor")
            viewModelScope.launch {
                val color = mattingManager.greenMattingRepoFlow.value?.startAutoGetBgColor() as String?
                selectedColorFlow.emit(color)
            }
            repo.updateCurColorOptType(ColorOptType.AI_GET_COLOR)
        }
    }

    /**
     * Dispatches on the item's option type. Types not listed are ignored.
     */
    fun onColorItemClick(colorItem: ColorItem) {
        BeautyLog.logInfo(TAG, "onColorItemClick colorItem:$colorItem")
        when (colorItem.optType) {
            ColorOptType.SET_GREEN -> {
                // Fixed-colour items send their own colour, which may have come from config, and
                // record which fixed option is active.
                updateMattingColorParams(colorItem.color)
                updateCurColorOptType(ColorOptType.SET_GREEN)
            }

            ColorOptType.SET_BLUE -> {
                updateMattingColorParams(colorItem.color)
                updateCurColorOptType(ColorOptType.SET_BLUE)
            }

            ColorOptType.AI_GET_COLOR -> {
                BeautyLog.logInfo(TAG, "startAiGetColor")
                // The detected colour, or null when there is no repository, becomes the selected
                // colour once the coroutine completes.
                viewModelScope.launch {
                    val color = mattingManager.greenMattingRepoFlow.value?.startAutoGetBgColor() as String?
                    selectedColorFlow.emit(color)
                }
                updateCurColorOptType(ColorOptType.AI_GET_COLOR)
            }

            // Manual picking closes the settings dialog first, so the take-colour view is not
            // covered by it.
            ColorOptType.AUTO_GET_COLOR -> {
                mattingManager.takeColorDialogManager?.let { dialogManager ->
                    BeautyLog.logInfo(
                        "GreenMattingSettingDialogManager",
                        "dismissSettingDialog: mDialog=${dialogManager.mDialog}"
                    )
                    dialogManager.mDialog?.safeDismiss()
                }
                mattingManager.takeColorDialogManager?.let { dialogManager ->
                    BeautyLog.logInfo(
                        "GreenMattingSettingDialogManager",
                        "showTakeColorView: mViewModel=$this, mTakeColorFragmentManager=${dialogManager.mTakeColorFragmentManager}"
                            + ", mTakeColorContainer=${dialogManager.mTakeColorContainer}"
                    )
                    val fragmentManager = dialogManager.mTakeColorFragmentManager
                    if (fragmentManager != null && dialogManager.mTakeColorContainer != null && dialogManager.component != null) {
                        // Any fragment already registered under the tag is removed first, so only
                        // one take-colour fragment is attached to the container.
                        val fragment = fragmentManager.findFragmentByTag(GreenMattingSettingDialogManager.TAG_TAKE_COLOR_FRAGMENT)
                        if (fragment != null) {
                            dialogManager.mTakeColorFragmentManager!!.beginTransaction().remove(fragment)
                                .commitAllowingStateLoss()
                        }
                        // Both transactions use commitAllowingStateLoss, so they still commit
                        // after the host's state is saved, at the cost of not being restored with
                        // it.
                        dialogManager.mTakeColorFragmentManager!!.beginTransaction()
                            .add(
                                dialogManager.mTakeColorContainer!!.id,
                                GreenMattingTakeColorFragment(this, dialogManager.component!!),
                                "tag_take_color_fragment"
                            )
                            .commitAllowingStateLoss()
                        // Returns early so the warning below is logged only when the fragment
                        // manager, container or host is null.
                        return
                    }
                    BeautyLog.logWarn(
                        "GreenMattingSettingDialogManager",
                        "showTakeColorView: return 。有参数为null"
                    )
                }
            }

            else -> {}
        }
    }

    /**
     * Maps a touch in view pixels to capture-texture pixels, asks the keying API for the colour
     * there and suspends until it answers. It returns the colour paired with the original,
     * unmapped posParams. Example: a 1280x720 capture in a 360x640 view gives viewRatio 0.5625 and
     * a visible width of 405 with scale 1.125, so touch (180,320) maps to (640,360), the texture
     * centre.
     */
    suspend fun getColorByPosition(
        posParams: IntArray,
        viewWidth: Int,
        viewHeight: Int,
        captureWidth: Int,
        captureHeight: Int
    ): Pair<String?, IntArray> {
        BeautyLog.logInfo(
            TAG,
            "getColorByPosition: 纹理宽高：captureWidth=$captureWidth, captureHeight=$captureHeight, View宽高：w=$viewWidth, h=$viewHeight"
            + " posParams=${posParams.contentToString()}"
        )
        //原始点击坐标 转 OF采集坐标
        val captureW = captureWidth.toFloat()
        val captureH = captureHeight.toFloat()
        val viewW = viewWidth.toFloat()
        val x = posParams[0].toFloat()
        val y = posParams[1].toFloat()
        // The view is assumed to centre-crop the texture, so only the axis where the texture is
        // relatively larger gets an offset.
        val viewRatio = viewW / viewHeight
        // 纹理比View宽时左右被裁剪，否则上下被裁剪
        val ofPos = if (captureW / captureH > viewRatio) {
            val visibleWidth = captureH * viewRatio
            val scale = visibleWidth / viewW
            arrayOf(x * scale + (captureW - visibleWidth) / 2.0f, y * scale)
        } else {
            // Else branch example: a 720x1280 capture in a 360x640 view gives scale 2 and offset
            // (1280 - 720/0.5625)/2 = 0.
            val scale = captureW / viewW
            arrayOf(x * scale, y * scale + (captureH - captureW / viewRatio) / 2.0f)
        }
        // Only the upper bound is clamped, keeping coordinates at or below width-1 and height-1.
        var resultX = ofPos[0].toInt()
        if (resultX >= captureWidth) {
            resultX = captureWidth - 1
        }
        var resultY = ofPos[1].toInt()
        if (resultY >= captureHeight) {
            resultY = captureHeight - 1
        }
        val repo = mattingManager.greenMattingRepoFlow.value
        val result: Pair<String?, IntArray?>? = if (repo == null) {
            null
        } else {
            val pos = intArrayOf(resultX, resultY)
            BeautyLog.logInfo("GreenMattingRepository", "startManualGetBgColor posParams:" + pos.contentToString())
            // The continuation is resumed through the callback wrapper, either by the keying API's
            // result or with null at once when no keying API exists.
            suspendCancellableCoroutine<Pair<String, IntArray?>?> { continuation ->
                val callback = ContinuationCallback(continuation)
                val keyingApi = mattingConfig.store.getVideoEffectService().greenMattingKeyingApi
                if (keyingApi != null) {
                    BeautyLog.logInfo("GreenMattingRepository", "startManualGetBgColor")
                    keyingApi.startManualKeyingRequest(pos, ManualKeyingColorCallback(callback))
                } else {
                    callback.continuation?.resume(null)
                    BeautyLog.logError(
                        "GreenMattingRepository",
                        "startManualGetBgColor  error mattingKeyingApi null"
                    )
                }
            }
        }
        BeautyLog.logInfo(
            TAG, "getColorByPosition result=${result?.first},${result?.second.contentToString()}"
            + " OF坐标：x=$resultX, y=$resultY,原坐标 x=${posParams[0]}, y=${posParams[1]}"
        )
        // The first element is null when there is no repository or no keying API.
        return result?.first to posParams
    }

    /**
     * Rewrites the touch point, view size and capture size according to the effect service's
     * rotation, in the order touch, view size, capture size. The capture size is 0x0 when
     * unavailable. Deg0 and Deg180 swap both width/height pairs, Deg270 mirrors the touch on both
     * axes, and any other angle or a null angle returns the inputs unchanged.
     */
    fun rotatePositionIfNeed(
        viewWidth: Int,
        viewHeight: Int,
        posParams: IntArray
    ): Triple<IntArray, IntArray, IntArray> {
        var touchX = posParams[0]
        var touchY = posParams[1]
        var width = viewWidth
        var height = viewHeight
        val captureSize: Size? =
            mattingManager.component?.manager?.store?.getVideoEffectService()?.captureSize
        var captureWidth = captureSize?.width ?: 0
        var captureHeight = captureSize?.height ?: 0
        val rotateAngle =
            mattingManager.component?.manager?.store?.getVideoEffectService()?.rotateAngle
        if (rotateAngle != null) {
            if (rotateAngle.value == CLOCKWISE_ANGLE.Deg0.value) {
                // Example: a 1920x1080 view touched at (100,200) becomes touch (200,1820) in a
                // 1080x1920 view.
                val rotateY = width - touchX
                BeautyLog.logInfo(
                    TAG,
                    "rotatePositionIfNeed 横置,home 键靠右 touchX:$touchX touchY:$touchY rotateX:$touchY rotateY:$rotateY"
                )
                val tempHeight = height
                height = width
                width = tempHeight
                val tempCaptureHeight = captureHeight
                captureHeight = captureWidth
                captureWidth = tempCaptureHeight
                touchX = touchY
                touchY = rotateY
            } else if (rotateAngle.value == CLOCKWISE_ANGLE.Deg180.value) {
                // The mirror uses the height before the swap below. Example: a 1920x1080 view
                // touched at (100,200) becomes touch (880,100) in a 1080x1920 view.
                val rotateX = height - touchY
                BeautyLog.logInfo(
                    TAG,
                    "rotatePositionIfNeed 横置,home 键靠左 touchX:$touchX touchY:$touchY rotateX:$rotateX rotateY:$touchX"
                )
                touchY = touchX
                touchX = rotateX
                val tempHeight = height
                height = width
                width = tempHeight
                val tempCaptureHeight = captureHeight
                captureHeight = captureWidth
                captureWidth = tempCaptureHeight
            } else if (rotateAngle.value == CLOCKWISE_ANGLE.Deg270.value) {
                val rotateX = width - touchX
                val rotateY = height - touchY
                BeautyLog.logInfo(
                    TAG,
                    "rotatePositionIfNeed 竖置,home 键靠上 touchX:$touchX touchY:$touchY rotateX:$rotateX rotateY:$rotateY"
                )
                touchX = rotateX
                touchY = rotateY
            } else {
                BeautyLog.logInfo(
                    TAG,
                    "rotatePositionIfNeed 竖置,home 键在下面 touchX:$touchX touchY:$touchY rotateX:$touchX rotateY:$touchY"
                )
            }
        }
        return Triple(
            intArrayOf(touchX, touchY),
            intArrayOf(width, height),
            intArrayOf(captureWidth, captureHeight)
        )
    }

    /**
     * Null or empty colours are ignored. Otherwise the colour is sent as the KeyColor segment
     * parameter.
     */
    fun setColorToOf(color: String?) {
        LogUtils.logWithValue("setColorToOf: color=", color, TAG)
        if (color.isNullOrEmpty()) {
            BeautyLog.logWarn(TAG, "setColorToOf: return. color=$color")
            return
        }
        val greenMattingParam =
            GreenMattingParam("KeyColor", color, GreenMattingParam.ParamsType.SEGMENT.id)
        // Launched in BeautyCoroutineScope.scope instead of viewModelScope, so clearing this
        // ViewModel does not cancel this launch.
        BeautyCoroutineScope.scope.launch {
            mattingManager.greenMattingRepoFlow.value?.setMattingParam(greenMattingParam)
        }
    }

    fun updateMattingParams(curServerEffect: ServerEffect?, curValue: Float) {
        BeautyLog.logInfo(
            TAG,
            "updateMattingParams curServerEffect:${curServerEffect} curValue:$curValue"
        )
        // Each of these forwarders only launches a repository call; callers get no result, and the
        // call is skipped while the repository is null.
        viewModelScope.launch {
            mattingManager.greenMattingRepoFlow.value?.updateMattingParams(curServerEffect, curValue)
        }
    }

    fun updateMattingColorParams(color: String?) {
        BeautyLog.logInfo(
            TAG,
            "updateMattingColorParams  color:$color"
        )
        viewModelScope.launch {
            mattingManager.greenMattingRepoFlow.value?.updateMattingColorParams(color)
        }
    }

    fun updateCurColorOptType(curColorOptType: ColorOptType?) {
        BeautyLog.logInfo(
            TAG,
            "updateCurColorOptType optType:$curColorOptType"
        )
        // Runs synchronously, unlike the launched updates above.
        mattingManager.greenMattingRepoFlow.value?.updateCurColorOptType(curColorOptType)
    }
}
