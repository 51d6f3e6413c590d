/*
 * Runs the on-screen color picker for green matting: a touch view reports the picked position, a
 * 100-dp picker view follows it, and a 30-dp confirm icon sits on its edge. When a drag ends, the
 * picker's color is sent to the render engine as a live key color. Confirming stores that color
 * through the view model and returns to the settings dialog. Going back, or destroying the view
 * without confirming, restores the key color read at start.
 */
package tv.athena.live.beauty.ui.matting.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import tv.athena.live.beauty.R
import tv.athena.live.beauty.component.matting.MattingComponentViewModel
import tv.athena.live.beauty.component.matting.data.ColorOptType
import tv.athena.live.beauty.component.matting.data.GreenMattingParam
import tv.athena.live.beauty.ui.matting.view.widget.GreenMattingTakeColorView
import tv.athena.live.beauty.ui.matting.view.widget.GreenMattingTouchView
import tv.athena.live.beauty.ui.matting.viewmodel.GreenMattingSettingViewModel
import unnamed.BeautyLog
import unnamed.DialogUtils.displayMetrics
import unnamed.DialogUtils.dpInt

class GreenMattingTakeColorFragment(

    private val viewModel: GreenMattingSettingViewModel,

    private val mattingComponent: MattingComponentViewModel

) : Fragment() {

    /**
     * Initial picker center, in dpInt units, used until the touch view reports a position.
     */
    private var colorX = dpInt(303)
    private var colorY = dpInt(341)
    private var pendingX: Int = 0
    private  var pendingY: Int = 0
    private var selectedColor :String? = null
    private var originColor: String? = null
    private var colorConfirmed = false

    /**
     * Centers the 100-dp picker on (colorX, colorY). The confirm icon is centered on the picker's
     * right edge, or on its left edge when it would run past the screen's right side. Vertically
     * it is centered on the top edge, or on the bottom edge when it would go above the screen. For
     * example, if dpInt(50) is 150 and dpInt(15) is 45, colorX 1000 on a 1080-wide screen gives
     * 1080 - 1000 - 150 - 45 = -115, so the icon's left margin is 1000 - 195 = 805.
     */
    private fun updatePickerLayout() {

        view?.findViewById<GreenMattingTakeColorView>(R.id.iv_take_color_view)?.run {
            layoutParams = FrameLayout.LayoutParams(dpInt(100),dpInt(100)).apply {
                topMargin = colorY -  dpInt(50)
                leftMargin = colorX -  dpInt(50)
            }
        }
        val colorIconLeftMargin = if (displayMetrics.widthPixels - colorX - dpInt(50) - dpInt(15) < 0) {
            colorX - dpInt(50) - dpInt(15)
        } else{
            colorX + dpInt(50) - dpInt(15)
        }
        val colorIconTopMargin = if (colorY - dpInt(50) - dpInt(15) < 0) {
            colorY + dpInt(50) - dpInt(15)
        } else {
            colorY - dpInt(50) - dpInt(15)
        }
        view?.findViewById<ImageView>(R.id.iv_take_color_icon)?.run {
            layoutParams = FrameLayout.LayoutParams(dpInt(30),dpInt(30)).apply {
                topMargin = colorIconTopMargin
                leftMargin = colorIconLeftMargin
            }
        }
    }
    /**
     * Maps the drag-end point to the capture texture, asks the keying API for the colour there,
     * shows it in the picker and previews it as the live key colour (stored only on confirm).
     */
    private fun pickColorAt(touchView: View, x: Int, y: Int) {
        viewLifecycleOwner.lifecycleScope.launch {
            val (pos, viewSize, captureSize) = viewModel.rotatePositionIfNeed(touchView.width, touchView.height, intArrayOf(x, y))
            val (color, _) = viewModel.getColorByPosition(pos, viewSize[0], viewSize[1], captureSize[0], captureSize[1])
            BeautyLog.logInfo("green==GreenMattingTakeColorFragment", "updatePickerLayout: [touchPickerCallback]x=$x, y=$y, color=$color")
            if (color.isNullOrEmpty()) {
                return@launch
            }
            selectedColor = color
            view?.findViewById<GreenMattingTakeColorView>(R.id.iv_take_color_view)?.setDefaultColor(color)
            // 将中心点的颜色告诉fbp
            viewModel.setColorToOf(color)
        }
    }

    /**
     * Sets colorConfirmed first so onDestroyView keeps the chosen color. It then switches the
     * option type to automatic color, swaps the picker for the settings dialog and stores
     * selectedColor, which stays null if no drag has completed.
     */
    private fun confirmColor(isFromBtn: Boolean) {
        colorConfirmed = true
        mattingComponent.greenMattingRepoFlowAlias.value?.updateCurColorOptType(ColorOptType.AUTO_GET_COLOR)
        mattingComponent.takeColorDialogManager?.hideTakeColorView()
        mattingComponent.takeColorDialogManager?.showSettingDialog(true)
        BeautyLog.logInfo("green==GreenMattingTakeColorFragment", "click confirm Color: x=$colorX, y=$colorY, color=${selectedColor}, isFromBtn=${isFromBtn}")

        viewModel.setColorToOf(selectedColor)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        BeautyLog.logInfo("green==GreenMattingTakeColorFragment", "onCreateView")
        val view = inflater.inflate(R.layout.fragment_green_matting_pick_color, container, false)

        return view
    }

    override fun onDestroyView() {
        // Background effect rendering is released on every view teardown, and an unconfirmed
        // session puts the original key color back.
        mattingComponent.holdOnBgEffectRender(false)

        if (!colorConfirmed) {
            BeautyLog.logInfo("green==GreenMattingTakeColorFragment", "onDestroyView: resetColor, originHexColor=$originColor")
            // 如果自动设置的值失败的话 要把原有的renderEngine的值还原一下
            viewModel.setColorToOf(originColor)
        }
        super.onDestroyView()
    }

    override fun onStop() {
        super.onStop()
        BeautyLog.logInfo("green==GreenMattingTakeColorFragment", "onStop")
        mattingComponent.forceUpdateComponentUserConfig()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Cleared on each view creation so a recreated view starts unconfirmed; the current
        // SEGMENT-type KeyColor value is kept as the color to restore.
        colorConfirmed = false

        val param = mattingComponent.greenMattingRepoFlowAlias.value?.findEffectParam("KeyColor", GreenMattingParam.ParamsType.SEGMENT.id)
        BeautyLog.logInfo("green==GreenMattingTakeColorFragment", "onCreateView: origin colorParams=$param")
        originColor = param?.curValue


        view.findViewById<ImageView>(R.id.iv_take_color_icon).setOnClickListener {
            confirmColor(true)
        }

        // Back restores the original color and sets the option type to ONLY_GET_COLOR, then
        // reopens the settings dialog without the argument that confirm passes.
        view.findViewById<ImageView>(R.id.iv_btn_color_picker_back).setOnClickListener {
            // 返回
            viewModel.setColorToOf(originColor)

            mattingComponent.greenMattingRepoFlowAlias.value?.updateCurColorOptType(ColorOptType.ONLY_GET_COLOR)
            mattingComponent.takeColorDialogManager?.run {
                hideTakeColorView()
                showSettingDialog()
            }
        }
        val touchView = view.findViewById<GreenMattingTouchView>(R.id.iv_btn_color_picker)
        touchView.setOnPositionChangeCallback { x, y, isDragEnd ->
            colorX = x
            colorY = y
            updatePickerLayout()
            if (isDragEnd) {
                pickColorAt(touchView, x, y)
            }
        }
        touchView.setOnDragChangedListener { isDragging ->
            if (isDragging) {
                pendingX = colorX
                pendingY = colorY
            }
            // 如果开始拖拽 照成了遮挡 那么view.setAlpha 0
            view.findViewById<GreenMattingTakeColorView>(R.id.iv_take_color_view)?.alpha = if (isDragging) 0f else 1f
        }
        touchView.setOnCompleteListener { hasDragged ->
            // A tap (no drag on the picker) confirms the colour picked so far, if any drag happened.
            if (hasDragged) {
                confirmColor(false)
            }
        }


        view.findViewById<GreenMattingTakeColorView>(R.id.iv_take_color_view)?.run {
            // Posted so the first layout runs after the current view setup, placing the picker at
            // its initial position.
            post { updatePickerLayout() }
        }
    }


}
