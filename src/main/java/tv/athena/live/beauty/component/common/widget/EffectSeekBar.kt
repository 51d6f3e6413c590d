/*
 * The effect slider of the beauty panels: a row holding a title, a subtitle, a SeekBar and the
 * current value. The range is set with setRange(max, min); progress is always given in that
 * range. Moves made by the user reach the progress-change listener with fromUser = true, and
 * setProgressValue(.., true) reports programmatic moves with fromUser = false.
 */
package tv.athena.live.beauty.component.common.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

class EffectSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface OnSeekBarProgressChangeListener {
        fun onInteractStart()

        fun onInteractEnd()

        fun onProgressChanged(progress: Int, fromUser: Boolean)
    }

    /**
     * Told when the title is clicked; the clicks alternate between the two calls, starting with
     * onClickTitleWithSave.
     */
    interface OnClickTitleListener {
        fun onClickTitleWithSave()

        fun onClickTitleWithoutSave()
    }

    private val titleView = TextView(context).apply { setTextColor(Color.WHITE); textSize = 12f }
    private val subTitleView = TextView(context).apply { setTextColor(Color.parseColor("#99FFFFFF")); textSize = 10f }
    private val seekBar = SeekBar(context)
    private val valueView = TextView(context).apply { setTextColor(Color.WHITE); textSize = 12f; minEms = 2 }

    private var min = 0
    private var listener: OnSeekBarProgressChangeListener? = null
    private var callBackShowTips: ((Int) -> String)? = null

    /**
     * Shown in place of the subtitle while no subtitle is set; cachedReducedSubTitle keeps the
     * text last given for it.
     */
    var reducedSubTitle: String = ""
        set(value) {
            field = value
            updateSubTitle()
        }
    var cachedReducedSubTitle: String = ""
    private var subTitle: String = ""

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(titleView)
        addView(subTitleView)
        addView(seekBar, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(valueView)
        seekBar.max = 100
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                showValue()
                if (fromUser) listener?.onProgressChanged(progress + min, true)
            }

            override fun onStartTrackingTouch(bar: SeekBar) {
                listener?.onInteractStart()
            }

            override fun onStopTrackingTouch(bar: SeekBar) {
                listener?.onInteractEnd()
            }
        })
        showValue()
    }

    /**
     * The title is hidden when forNumberOnly is set and the title is empty.
     */
    fun setTile(title: String, forNumberOnly: Boolean) {
        titleView.text = title
        titleView.visibility = if (forNumberOnly && title.isEmpty()) GONE else VISIBLE
    }

    fun setSubTile(subTitle: String) {
        this.subTitle = subTitle
        updateSubTitle()
    }

    private fun updateSubTitle() {
        subTitleView.text = subTitle.ifEmpty { reducedSubTitle }
    }

    fun setProgressColor(color: Int) {
        seekBar.progressTintList = ColorStateList.valueOf(color)
        seekBar.thumbTintList = ColorStateList.valueOf(color)
    }

    fun setRange(max: Int, min: Int) {
        this.min = min
        seekBar.max = max - min
    }

    fun getProgress(): Int = seekBar.progress + min

    /**
     * Moves the bar without telling the listener.
     */
    fun setProgress(progress: Int) {
        seekBar.progress = progress - min
    }

    /**
     * Moves the bar; with notify the listener hears it as a change not made by the user.
     */
    fun setProgressValue(progress: Int, notify: Boolean) {
        setProgress(progress)
        if (notify) listener?.onProgressChanged(getProgress(), false)
    }

    fun setOnClickTitleListener(listener: OnClickTitleListener?) {
        var withSave = false
        titleView.setOnClickListener(listener?.let {
            OnClickListener {
                withSave = !withSave
                if (withSave) listener.onClickTitleWithSave() else listener.onClickTitleWithoutSave()
            }
        })
    }

    fun setProgressChangeListener(listener: OnSeekBarProgressChangeListener?) {
        this.listener = listener
    }

    /**
     * The callback turns the progress into the value text; without it the number itself is shown.
     */
    fun setCallBackShowTips(callBack: ((Int) -> String)?) {
        callBackShowTips = callBack
        showValue()
    }

    private fun showValue() {
        val progress = getProgress()
        valueView.text = callBackShowTips?.invoke(progress) ?: progress.toString()
    }
}
