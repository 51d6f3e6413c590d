/*
 * Overlay that runs two guide flows from saved flags. show(0) pages through a four-card tutorial
 * in rlStep2, and refreshTip() shows one of two tip bubbles in rlStep1, live options first and
 * then SRT. Each flow makes its own container visible and hides the other, and both read
 * GuidePrefs flags by key. Paging runs through showNextStep, which advances stepIndex and rewrites
 * the card views. After the last card it calls the completion listener and hides the view. The
 * view consumes every touch, so content below it gets no input while it is visible.
 */
package com.yy.yycampro.home.main.ui.guide

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.yy.yycampro.home.R
import java.util.Objects
import unnamed.GuideClickListener
import unnamed.GuidePrefs
import unnamed.GuideStartwayRes

/**
 * 新手引导
 * - 首次：4步新手指引图文教程
 * - 2步实用提示（直播选项区域 + SRT）
 */
class GuideStartwayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    // ---------- State ----------
    private var onCompleteListener: (()->Unit)? = null
    /**
     * Index of the card on screen. show resets it to 0 and only showNextStep increments it, so
     * while paging it runs from 0 up to the list size.
     */
    private var stepIndex = 0
    private val prefs = GuidePrefs(context)

    // ---------- Views ----------
    private val rlStep1 by lazy { findViewById<RelativeLayout>(R.id.rlStep1) }
    /**
     * These lookups run on first access, which happens after init has inflated the layout, so each
     * one resolves against existing children.
     */
    private val rlStep2 by lazy { findViewById<RelativeLayout>(R.id.rlStep2) }

    // Step1 views
    private val guideChooseArea by lazy { findViewById<View>(R.id.guideChooseArea) }
    private val liveOptionsArrow by lazy { findViewById<ImageView>(R.id.ivArrow) }
    private val liveOptionsTip by lazy { findViewById<View>(R.id.tvTip) }
    private val srtTip by lazy { findViewById<View>(R.id.srtTip) }
    private val srtTipOk by lazy { findViewById<TextView>(R.id.srtTipOk) }

    // Step2 views
    private val tvTitle by lazy { findViewById<TextView>(R.id.tvTitle) }
    private val tvDesc by lazy { findViewById<TextView>(R.id.tvDesc) }
    private val ivImg by lazy { findViewById<ImageView>(R.id.ivImg) }
    private val btnOk by lazy { findViewById<TextView>(R.id.btnOk) }
    private val btnClose by lazy { findViewById<ImageView>(R.id.ivClose) }
    private val tvOk by lazy { findViewById<TextView>(R.id.tvOk) }
    private val guideHighlight by lazy { findViewById<View>(R.id.guideHighlight) }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_startway_guide, this, true)

        // The typed array must be recycled even if reading it throws, which is why the recycle
        // call sits in the finally block.
        val array = context.obtainStyledAttributes(attrs, R.styleable.GuideStartwayView)
        try {
            array.getInt(0, 0)
        } finally {
            array.recycle()
        }

        val finalView = findViewById<View>(R.id.flMaskContainer)
        
        // The listener is registered on the mask container's tree observer, so it is called on
        // every global layout pass of that tree.
        val observerLayoutListener = GlobalLayoutHandler(finalView)
        finalView.viewTreeObserver.addOnGlobalLayoutListener(observerLayoutListener)
        
        // 阻止 step2 中间备注文字区域的点击事件
        val step2Text = findViewById<View>(R.id.llCenterText)
        val step2Img = findViewById<View>(R.id.ivImg)
        val step2Title = findViewById<View>(R.id.tvTitle)
        val step2Desc = findViewById<View>(R.id.tvDesc)
        
        // Passing null still marks each view clickable. Taps on the card text, title, description
        // and image are therefore consumed there instead of reaching the views behind them.
        step2Text.setOnClickListener(null)
        step2Img.setOnClickListener(null)
        step2Title.setOnClickListener(null)
        step2Desc.setOnClickListener(null)
        
        // 2步实用提示的确认按钮
        tvOk.setOnClickListener(GuideClickListener(this,1))

        // The tip confirm buttons share GuideClickListener with tag 1 (tvOk) and tag 2 (srtTipOk).
        // The close button wired in show uses tag 0.
        srtTipOk.setOnClickListener(GuideClickListener(this,2))
    }

    // ---------- Public ----------

    /**
     * 隐藏步骤
     */
    fun hide() {
        // Collapses both containers as well as the root. refreshTip and show each turn back on
        // only the container they use.
        rlStep1.visibility = View.GONE
        rlStep2.visibility = View.GONE
        visibility = GONE
    }

    /**
     * 显示整体引导
     * @param step 0 = 首次新手指引图文（rlStep2），其他值不显示
     */
    fun show(step: Int) {
        // 只有 step=0 且以前没看过时才显示引导
        val shouldShow = if (step == 0) {
            // A flag that has never been written reads as false, so a fresh install shows the
            // tutorial for step 0. Any other step value hides the whole view.
            !prefs.preferences.getBoolean(KEY_GUIDE_POP_PC, false)
        } else {
            // 其他 step 不显示
            false
        }
        
        // 如果不应该显示，直接隐藏整个 View
        if (!shouldShow) {
            visibility = GONE
            return
        }
        
        visibility = VISIBLE

        // 只处理 step=0 的新手引导
        if (step == 0 && !prefs.preferences.getBoolean(KEY_GUIDE_POP_PC, false)) {
            rlStep1.visibility = GONE
            rlStep2.visibility = VISIBLE
            stepIndex = 0

            // The four cards appear in this order: other devices, account entry, not logged in, my
            // device. Only the last card uses the got-it text; the first three use the next-button
            // text.
            val contents = listOf(
                GuideStartwayRes(Objects.requireNonNull(resources.getString(R.string.cloud_to_other_devices)), Objects.requireNonNull(resources.getString(R.string.cloud_platform_manage)), R.mipmap.guide_phone,Objects.requireNonNull(resources.getString(R.string.next_button))),
                GuideStartwayRes(Objects.requireNonNull(resources.getString(R.string.cloud_enter_account))
                    , Objects.requireNonNull(resources.getString(R.string.enter_cloud_platform_account)),R.drawable.guide_u,Objects.requireNonNull(resources.getString(R.string.next_button))),
                GuideStartwayRes(Objects.requireNonNull(resources.getString(R.string.cloud_not_logged) ),Objects.requireNonNull(resources.getString(R.string.cloud_not_logged_tip)) , R.drawable.guide_login,Objects.requireNonNull(resources.getString(R.string.next_button)) ),
                GuideStartwayRes(Objects.requireNonNull(resources.getString(R.string.my_device)),Objects.requireNonNull(resources.getString(R.string.click_device_image)), R.mipmap.guide_device,Objects.requireNonNull(resources.getString(R.string.got_it_tip))),
            )

            // The list is copied into an ArrayList because showNextStep takes that type. The same
            // list is handed to the button listener for the later pages.
            val listB = arrayListOf<GuideStartwayRes>().apply { addAll(contents) }

            tvTitle.text = listB[stepIndex].title
            tvDesc.text = listB[stepIndex].desc
            ivImg.setImageResource(listB[stepIndex].imageRes)
            btnOk.text = listB[stepIndex].btnText

            // The key is marked as soon as the first card appears, before any button is pressed.
            // showNextStep marks the same key again after the last card.
            prefs.setFlag(KEY_GUIDE_POP_PC)

            // The next button gets tag 14 with this view and the card list, and the close button
            // gets tag 0.
            btnOk.setOnClickListener { showNextStep(this, listB) }
            btnClose.setOnClickListener(GuideClickListener(this,0))
        }
    }

    /**
     * 根据偏好显示对应的实用提示气泡
     */
    fun refreshTip(): Boolean {
        val guideStep1 = prefs.preferences.getBoolean(KEY_GUIDE_STEP1, false)
        val guideSrtTip = prefs.preferences.getBoolean(KEY_GUIDE_SRT_TIP, false)

        // Tips appear in a fixed order. Live options shows until KEY_GUIDE_STEP1 is true, then SRT
        // shows until KEY_GUIDE_SRT_TIP is true. For example, step1 true and srt false selects
        // SRT.
        val tipType = when {
            !guideStep1 -> StartWayGuideTip.LIVE_OPTIONS
            !guideSrtTip -> StartWayGuideTip.SRT
            else -> StartWayGuideTip.NONE
        }

        // When both flags are set, nothing is shown and false tells the caller that no tip is on
        // screen.
        if (tipType == StartWayGuideTip.NONE) {
            hide()
            return false
        }

        visibility = VISIBLE
        rlStep1.visibility = VISIBLE
        rlStep2.visibility = GONE

        val showLiveOptions = tipType == StartWayGuideTip.LIVE_OPTIONS
        val showSrtTip = tipType == StartWayGuideTip.SRT

        // 设置背景：SRT 模式透明，直播选项模式半透明黑色
        rlStep1.setBackgroundResource(
            if (showSrtTip) android.R.color.transparent else R.color.black_60
        )
        // In SRT mode the highlight and choose area become INVISIBLE rather than GONE, so they
        // keep their space in the layout.
        guideHighlight.visibility =
            if (showSrtTip) View.INVISIBLE else View.VISIBLE
        guideChooseArea.visibility =
            if (showSrtTip) View.INVISIBLE else View.VISIBLE
        // The arrow and its text are fully GONE in SRT mode, and the SRT bubble is GONE in
        // live-options mode.
        liveOptionsArrow.visibility =
            if (showLiveOptions) VISIBLE else GONE
        liveOptionsTip.visibility =
            if (showLiveOptions) VISIBLE else GONE
        srtTip.visibility =
            if (showSrtTip) VISIBLE else GONE

        return true
    }

    /**
     * Invoked from showNextStep after the last card. Calling this again replaces the earlier
     * listener.
     */
    fun setOnCompleteListener(listener: () -> Unit) {
        onCompleteListener = listener
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean = true // 消费触摸事件

    companion object {
        /**
         * KEY_GUIDE_POP_PC gates the tutorial, and the other two keys gate the tips. Here they are
         * only read.
         */
        private const val KEY_GUIDE_POP_PC = "key_guide_pop_pc"
        private const val KEY_GUIDE_STEP1 = "key_guide_step1"
        private const val KEY_GUIDE_SRT_TIP = "key_guide_srt_tip"

        /**
         * 切换到下一步图文；全部看完后回调完成并隐藏
         */
        @JvmStatic
        fun showNextStep(view: GuideStartwayView, list: ArrayList<GuideStartwayRes>) {
            // The index is incremented before the bound check. With four cards, clicks move it 0
            // to 1 to 2 to 3, and the fourth click makes it 4, which ends the guide instead of
            // indexing past the list.
            if (++view.stepIndex >= list.size) {
                // The listener runs before the view is hidden and the key is marked.
                view.onCompleteListener?.invoke()
                view.visibility = View.GONE
                view.prefs.setFlag(KEY_GUIDE_POP_PC)
                return
            }
            val item = list[view.stepIndex]
            view.tvTitle.text = item.title
            view.tvDesc.text = item.desc
            view.ivImg.setImageResource(item.imageRes)
            view.btnOk.text = item.btnText
        }
    }
}
