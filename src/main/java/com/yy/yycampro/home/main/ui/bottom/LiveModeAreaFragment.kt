/*
 * Shows a footer guide for an active VIP trial or an active new-user conversion stage, with a
 * marker placed by how many days are left. onViewCreated sets up click listeners, the underline
 * and posted layout callbacks, then passes the VIP service's current info to updateVipGuide.
 * updateVipGuide chooses the period, turns its seconds into whole days, stores progress and
 * finished, fills the texts and posts a runnable on the progress container. updateGuideLine reads
 * those two fields to place the guideline over separatorView2, so they must be set before it runs.
 */
package com.yy.yycampro.home.main.ui.bottom

import android.content.res.Configuration
import android.graphics.Paint
import android.os.Bundle
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope

import com.yy.yycampro.baselib.api.vip.IVipService
import com.yy.yycampro.baselib.api.vip.Stage
import com.yy.yycampro.baselib.api.vip.VipTrialStatus
import com.yy.yycampro.home.R
import com.yy.yycampro.home.main.HomeActivity
import com.yy.yycampro.home.main.launchguide.LaunchGuideBackgroundView
import com.yy.yycampro.home.databinding.HomeFragmentLiveModeAreaBinding

import java.util.Objects

import kotlin.math.roundToInt

import kotlinx.coroutines.launch

import tv.athena.klog.api.KLog

import unnamed.BindingFragment
import unnamed.ClickListener
import unnamed.ServiceAccessor
import unnamed.StatisticsReporter
import unnamed.ViewActionRunnable
import unnamed.ViewEffectHelper
import unnamed.VipInfo
import unnamed.VipStageInfo
import unnamed.VipTrialInfo

class LiveModeAreaFragment : BindingFragment<HomeFragmentLiveModeAreaBinding>(R.layout.home_fragment_live_mode_area) {

    private val tag = "LiveModeAreaFragment"
    private var timestamp = 0L
    private var retryCount = 0
    /**
     * When true, updateVipGuide hides the footer whatever the VIP info says.
     */
    private var hidden = false
    /**
     * Ratio of day count to total days, clamped to 0..1; written by updateVipGuide and read by
     * updateGuideLine.
     */
    private var progress = 0f
    /**
     * True once the day count reaches the total; it pins the guide to the right end of the line.
     */
    private var finished = false

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val isLand = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        binding?.root?.post(ViewActionRunnable(10, this, isLand))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val isLand = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        binding?.root?.post(ViewActionRunnable(10, this, isLand))
        binding?.infoLayout?.setOnClickListener(LiveModeAreaClickListener(this, 0))
        binding?.statusLayout?.setOnClickListener(LiveModeAreaClickListener(this, 1))
        binding?.countText2?.let {
            // OR-ing keeps the paint flags already set and only adds the underline.
            it.paintFlags = it.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }
        binding?.subtitleText?.setOnClickListener(ClickListener(8))
        binding?.iconImage?.setOnClickListener(LiveModeAreaClickListener(this, 2))
        binding?.infoLayout?.let {
            // Only a HomeActivity host with a launch_guide_bg view gets the info layout's rect.
            it.post {
                (activity as? HomeActivity)?.findViewById<LaunchGuideBackgroundView>(R.id.launch_guide_bg)?.setTopRect(it)
            }
        }
        val vipService: IVipService? = ServiceAccessor.getVipService()
        // Reads the current value once; a null service, info or period falls through to the branch
        // that hides the footer.
        updateVipGuide(vipService?.vipInfo?.value)
        viewLifecycleOwner.lifecycleScope.launch {
        }
        viewLifecycleOwner.lifecycleScope.launch {
        }
        viewLifecycleOwner.lifecycleScope.launch {
        }
        viewLifecycleOwner.lifecycleScope.launch {
        }
        viewLifecycleOwner.lifecycleScope.launch {
        }
    }

    private fun updateVipGuide(vipInfo: VipInfo?) {
        KLog.i(tag, "updateVipGuide $vipInfo")
        if (hidden) {
            binding?.footerLayout?.visibility = View.GONE
            return
        }
        val trial: VipTrialInfo? = vipInfo?.trial
        val stage: VipStageInfo? = vipInfo?.userStage
        // An active trial wins; the conversion stage is only checked when there is no active
        // trial.
        val info = if (trial != null && trial.trialStatus == VipTrialStatus.ACTIVE) {
            val left = trial.leftSeconds.coerceAtLeast(0L)
            // Start and end are in milliseconds, so dividing by 1000 gives seconds; for example
            // 604800000 ms gives 604800 s, and the total is raised to at least left and at least
            // 1.
            val total = ((trial.trialEndTime - trial.trialStartTime) / 1000L).coerceAtLeast(left).coerceAtLeast(1L)
            VipGuideDisplayInfo(
                remainingSeconds = left,
                totalSeconds = total,
                title = Objects.requireNonNull(getString(R.string.shjj_lvip_trial_ongoing_title)),
                desc = Objects.requireNonNull(getString(R.string.shjj_lvip_trial_ongoing_desc))
            )
        } else if (stage != null && stage.stage == Stage.NEW_USER_CONVERSION_ACTIVE) {
            val left = stage.leftSeconds.coerceAtLeast(0L)
            val total = ((stage.stageEndTime - stage.stageStartTime) / 1000L).coerceAtLeast(left).coerceAtLeast(1L)
            VipGuideDisplayInfo(
                remainingSeconds = left,
                totalSeconds = total,
                title = Objects.requireNonNull(getString(R.string.shjj_lvip_validpackage_ongoing_title)),
                desc = Objects.requireNonNull(getString(R.string.shjj_lvip_validpackage_ongoing_desc))
            )
        } else {
            binding?.footerLayout?.visibility = View.GONE
            return
        }
        // Whole days rounded up, with anything under a day counted as 1; 3600 s gives 1 and 90000
        // s gives (90000 + 86399) / 86400 = 2.
        val dayCount = if (info.remainingSeconds < 24 * 60 * 60) 1 else ((info.remainingSeconds + 24 * 60 * 60L - 1) / (24 * 60 * 60L)).toInt()
        // 604800 total seconds gives 7 days, so 2 days left gives progress 2 / 7, about 0.29.
        val totalDays = ((info.totalSeconds + 24 * 60 * 60L - 1) / (24 * 60 * 60L)).toInt().coerceAtLeast(1)
        // The local progress hides the field until it is clamped and stored below.
        val progress = dayCount.toFloat() / totalDays
        val p = progress.coerceIn(0f, 1f)
        StatisticsReporter.reportEvent("60142852", hashMapOf("activity_day_num" to dayCount.toString()))
        this.progress = p
        finished = dayCount >= totalDays
        binding?.let {
            val footerLayout = it.footerLayout
            if (footerLayout.visibility == View.VISIBLE) {
                footerLayout.visibility = View.VISIBLE
            } else {
                ViewEffectHelper.slideInLayout(footerLayout)
            }
            it.titleText.text = info.title
            it.captionText.text = info.desc
            it.hintText.text = getString(2131886728).replace("{x}", dayCount.toString())
            it.bottomLayout.post { updateGuideLine() }
        }
    }

    private fun updateGuideLine() {
        val binding = binding ?: return
        val guideLine = binding.guideline
        val guidanceText = binding.hintText
        val progressLine = binding.separatorView2
        val startX = progressLine.left.toFloat()
        val endX = (progressLine.left + progressLine.width).toFloat()
        val guideWidth = guidanceText.width.toFloat()
        // Skips placement while either view has not been laid out yet and still has zero width.
        if (progressLine.width > 0 && guideWidth > 0) {
            val guideX = startX + (progress * progressLine.width)
            // Example: left 20, width 300, progress 0.5 and text width 60 give guideX 170,
            // centered 140, clamped to [20, 260], so 140.
            val endAreaX = (endX - guideWidth).coerceAtLeast(startX)
            // When finished the guide sits at the right edge of the progress line
            val clampedGuideX = if (finished) {
                endX
            } else {
                (guideX - guideWidth / 2f).coerceIn(startX, endAreaX)
            }
            val lp = guideLine.layoutParams
            if (lp is ConstraintLayout.LayoutParams) {
                // Setting guideEnd and guidePercent to -1 leaves them unset, so ConstraintLayout
                // uses guideBegin as the offset.
                lp.guideBegin = clampedGuideX.roundToInt()
                lp.guideEnd = -1
                lp.guidePercent = -1f
                guideLine.layoutParams = lp
            }
            guidanceText.translationX = if (finished) 0f - guideWidth / 2f else guideWidth / 2f
        }
    }

    /**
     * Seconds left, total seconds and the texts for whichever period updateVipGuide chose.
     */
    data class VipGuideDisplayInfo(
        val remainingSeconds: Long,
        val totalSeconds: Long,
        val title: String,
        val desc: String
    )

    companion object
}
