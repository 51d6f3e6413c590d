/*
 * Hosts the home screen's bottom panel: it inflates a portrait or landscape binding by orientation
 * and wraps it in a PanelViewHolder, so the rest of the code reaches the same view roles whatever
 * the layout. initView runs from onViewCreated and again on every orientation change. Each run
 * checks a one-time bubble-tip flag, rebuilds the holder, wires five click listeners by index, and
 * starts view-lifecycle collectors for VIP status, the customer-service red dot and the
 * voice-changer badge. The holder is cleared in onDestroyView, so every view access goes through a
 * nullable call.
 */
package com.yy.yycampro.home.main.ui.bottom

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.edit
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import com.google.android.material.card.MaterialCardView
import com.google.android.material.imageview.ShapeableImageView
import com.yy.yycampro.baselib.api.person.IPersonService
import com.yy.yycampro.home.R
import com.yy.yycampro.home.databinding.HomeFragmentBottomPanelAreaBinding
import com.yy.yycampro.home.databinding.HomeFragmentBottomPanelAreaLandBinding
import com.yy.yycampro.home.main.HomeViewModel
import com.yy.yycampro.home.main.launchguide.LaunchGuideBackgroundView
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.BindingFragment
import unnamed.ButtonClickListener
import unnamed.ServiceAccessor
import unnamed.ServiceRegistry
import com.yy.yycampro.home.main.voicechanger.ui.VoiceChangerEntryState

@SuppressLint("ResourceType")
class BottomPanelAreaFragment : BindingFragment<ViewBinding>(R.layout.home_fragment_bottom_panel_area) {

    /**
     * Adapter for the current layout, replaced on each initView call and null between
     * onDestroyView and the next view creation.
     */
    var panelViewHolder: PanelViewHolder? = null

    private val homeViewModel: HomeViewModel by activityViewModels()

    /**
     * Only an exact ORIENTATION_PORTRAIT inflates the portrait layout; any other value, including
     * undefined, inflates the landscape one.
     */
    override fun inflateBinding(layoutInflater: LayoutInflater, parent: ViewGroup?, orientation: Int): ViewBinding {
        return if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            HomeFragmentBottomPanelAreaBinding.inflate(layoutInflater, parent, false)
        } else {
            HomeFragmentBottomPanelAreaLandBinding.inflate(layoutInflater, parent, false)
        }
    }

    @SuppressLint("ResourceAsColor", "UseCompatLoadingForDrawables")
    private fun initView(orientation: Int) {

        // 使用SharedPreferences检查是否需要显示气泡提示
        val sharedPref = requireContext().getSharedPreferences("beauty_formula_bubble_tips", Context.MODE_PRIVATE)
        // The flag defaults to false, so a fresh install or cleared app data enters this branch
        // once.
        val hasShown = sharedPref.getBoolean("beauty_formula_tips_shown", false)

        // The flag is written in the same pass that sets the visibility, so this block runs at
        // most once for the life of the preferences file and later rotations skip it.
        if (!hasShown) {
            // 标记气泡提示已显示
            requireContext().getSharedPreferences("beauty_formula_bubble_tips", Context.MODE_PRIVATE).edit {
                putBoolean("beauty_formula_tips_shown", true)
            }
            KLog.i(TAG, "markBeautyFormulaTipsShown is done")
        }

        // Binds the existing root instead of inflating again; only LANDSCAPE picks the landscape
        // binding and every other value picks portrait. The generated bind looks up child views by
        // id, so the root must come from the matching layout.
        panelViewHolder = when (orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                val landscapeBinding = HomeFragmentBottomPanelAreaLandBinding.bind(requireView())
                LandscapeViewHolder(landscapeBinding)
            }

            else -> {
                val portraitBinding = HomeFragmentBottomPanelAreaBinding.bind(requireView())
                PortraitViewHolder(portraitBinding)
            }
        }

        if (!hasShown) {
            panelViewHolder?.bubbleTipText?.visibility = View.VISIBLE
            panelViewHolder?.bubbleTipIcon?.visibility = View.VISIBLE
        }

        // The fixed index 0 to 4 is the only thing that tells the five listeners apart, so keep
        // each index tied to its view.
        panelViewHolder?.mainButton?.run {
            setOnClickListener(ButtonClickListener(this@BottomPanelAreaFragment, 0))
        }

        panelViewHolder?.redDotIcon?.run {
            setOnClickListener(ButtonClickListener(this@BottomPanelAreaFragment, 1))
        }

        panelViewHolder?.secondButton?.run {
            setOnClickListener(ButtonClickListener(this@BottomPanelAreaFragment, 2))
        }

        panelViewHolder?.bubbleArrowIcon?.run {
            setOnClickListener(ButtonClickListener(this@BottomPanelAreaFragment, 3))
        }

        panelViewHolder?.vipIcon?.run {
            setOnClickListener(ButtonClickListener(this@BottomPanelAreaFragment, 4))
        }

        // Active VIP maps to home_ic_vip; null info or no active VIP maps to home_ic_personal. If
        // the VIP service is null, nothing is collected and the icon keeps its layout default.
        viewLifecycleOwner.lifecycleScope.launch {
            ServiceAccessor.getVipService()?.vipInfo?.collect { info ->
                val resId = if (info?.hasActiveVip() == true) R.drawable.home_ic_vip else R.drawable.home_ic_personal
                panelViewHolder?.vipIcon?.setImageResource(resId)
            }
        }


        // post queues the runnable on the card's main-thread handler, so it runs after the current
        // layout pass rather than inside initView.
        panelViewHolder?.panelCard?.run {
            post {
                // The launch guide cuts its bottom hole around the laid-out card.
                activity?.findViewById<LaunchGuideBackgroundView>(R.id.launch_guide_bg)?.setBottomRect(this)
            }
        }

        // A missing IPersonService means the red-dot flow is never collected; otherwise each value
        // goes to CustomerRedDotCollector until the view lifecycle ends.
        viewLifecycleOwner.lifecycleScope.launch {
            ServiceRegistry.instance.getService(IPersonService::class.java)?.getHasCustomerServiceRedDot()?.collect(
                CustomerRedDotCollector(this@BottomPanelAreaFragment),
            )
        }

        VoiceChangerEntryState.visibility

        // The badge is refreshed before its visibility flow is subscribed; collection then lasts
        // as long as the view.
        VoiceChangerEntryState.refreshBadge()
        viewLifecycleOwner.lifecycleScope.launch {
            VoiceChangerEntryState.visibility.collect(
                ServiceFlowCollector(this@BottomPanelAreaFragment),
            )
        }
    }

    /**
     * Called by BindingFragment when the orientation changes; it rebuilds the holder, listeners
     * and collectors for the new layout.
     */
    override fun onOrientationChanged(newOrientation: Int) {
        initView(newOrientation)
    }

    // 监听屏幕旋转等配置项
    @SuppressLint("SourceLockedOrientationActivity")
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        onConfigurationChanged2(newConfig)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the holder releases the destroyed view's binding; the view-scoped coroutines
        // started in initView are cancelled by the same lifecycle.
        panelViewHolder = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(resources.configuration.orientation)
        KLog.d(TAG, "onCreateView done")
    }

    /**
     * Gives both layouts the same roles; vipIcon is the only nullable member.
     */
    interface PanelViewHolder {
        val panelCard: MaterialCardView
        val avatarImage: ShapeableImageView
        val secondButton: ShapeableImageView
        val customerServiceImage: ShapeableImageView
        val redDotIcon: ImageView
        val vipIcon: ImageView?
        val mainButton: ImageView
        val bubbleTipText: TextView
        val bubbleTipIcon: ImageView
        val bubbleArrowIcon: ImageView
    }

    /**
     * Binding ids do not match role names (secondButton is avatarOne), so a layout change must be
     * mirrored here.
     */
    class PortraitViewHolder(
        val binding: HomeFragmentBottomPanelAreaBinding,
    ) : PanelViewHolder {
        override val panelCard: MaterialCardView get() = binding.llAvatar1
        override val avatarImage: ShapeableImageView get() = binding.ivVideoThumb2
        override val secondButton: ShapeableImageView get() = binding.avatarIv1HomeShot
        override val customerServiceImage: ShapeableImageView get() = binding.avatarIv2HomeShot
        override val redDotIcon: ImageView get() = binding.avatarCl3HomeShot
        override val vipIcon: ImageView? get() = binding.ivAvatarVIP1
        override val mainButton: ImageView get() = binding.avatarCl2HomeShot
        override val bubbleTipText: TextView get() = binding.avatarFl2TvHomeShot
        override val bubbleTipIcon: ImageView get() = binding.avatarFl2HomeShot
        override val bubbleArrowIcon: ImageView get() = binding.ivAvatarVIP2
    }

    /**
     * Landscape counterpart of the portrait mapping, with its own binding ids.
     */
    class LandscapeViewHolder(
        val binding: HomeFragmentBottomPanelAreaLandBinding,
    ) : PanelViewHolder {
        override val panelCard: MaterialCardView get() = binding.cardView
        override val avatarImage: ShapeableImageView get() = binding.logoImage
        override val secondButton: ShapeableImageView get() = binding.avatarImage
        override val customerServiceImage: ShapeableImageView get() = binding.coverImage
        override val redDotIcon: ImageView get() = binding.secondImage
        override val vipIcon: ImageView? get() = binding.fourthImage
        override val mainButton: ImageView get() = binding.firstImage
        override val bubbleTipText: TextView get() = binding.titleText
        override val bubbleTipIcon: ImageView get() = binding.thirdImage
        override val bubbleArrowIcon: ImageView get() = binding.fifthImage
    }

    companion object {
        private const val TAG = "BottomPanelAreaFragment"
    }
}
