/*
 * Shows a full-screen bottom dialog with a horizontal list of intelligent face-adjust items, a
 * seek bar and a tip that appears only on first use. The view model exists only when both the
 * component context and the beauty component were passed in; otherwise the dialog dismisses itself
 * in onViewCreated. A tapped list item goes to the view model as the current edit item. Collectors
 * on the view model's flows then refresh the adapter and the seek bar. onDismissCallback runs on
 * every dismissal, including that early self-dismiss.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.intelligent

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.DecelerateInterpolator
import android.widget.TextView

import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import kotlinx.coroutines.launch

import tv.athena.live.beauty.R
import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import tv.athena.live.beauty.ui.business.effect.render.IntelligentShapeRender
import tv.athena.live.beauty.ui.business.effect.toProgress
import tv.athena.live.beauty.ui.newui.effect.widget.ObservableScrollRecyclerView

import unnamed.BaseDialogFragment
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.EditEffectItem
import unnamed.FaceEffect
import unnamed.NullViewModelLazy
import unnamed.PanelHideEventUtils
import unnamed.SharedPrefsUtils
import unnamed.hideIfNeeded
import unnamed.lifecycleCoroutineScope
import unnamed.makeFullScreen
import unnamed.setupBottomDialogWindow
import unnamed.showIfNeeded

internal class IntelligentAdjustDialogFragment(
    private val componentContext: BeautyManager? = null,
    private val beautyComponent: BeautyComponentViewModel? = null,
    faceEffect: FaceEffect? = null,
    renderer: IntelligentShapeRender? = null,
    private val onDismissCallback: (() -> Unit)? = null
) : BaseDialogFragment() {

    /**
     * Created together with the fragment rather than with its view; onViewCreated reassigns its
     * click handler each time a view is built.
     */
    private val adapter = IntelligentAdjustListAdapter(componentContext)

    /**
     * The view model can only be created when both the component context and the beauty component exist;
     * otherwise the lazy yields null.
     */
    private val viewModel: IntelligentAdjustViewModel? by (
        if (componentContext != null && beautyComponent != null) {
            // The view model is scoped to this fragment's viewModelStore, and the factory closes
            // over the constructor arguments, so the model receives them directly rather than from
            // a Bundle.
            createViewModelLazy(IntelligentAdjustViewModel::class, { viewModelStore }, factoryProducer = {
                object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T =
                        IntelligentAdjustViewModel(faceEffect, renderer, componentContext, beautyComponent) as T
                }
            })
        } else {
            // This branch runs while the delegate is built, at fragment construction, so the
            // warning is logged then and not on first access.
            BeautyLog.logWarn(
                "CommonExt",
                "[createNullableViewModel] fragment:${IntelligentAdjustDialogFragment::class.java.canonicalName} null viewModel"
            )
            NullViewModelLazy<IntelligentAdjustViewModel>()
        }
    )

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.makeFullScreen()
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.ttlive_dialog_fragment_make_up, container, false)
    }

    /**
     * The tip view is looked up here so that a pending 5-second hide is cancelled and cannot run
     * after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        view?.findViewById<TextView>(R.id.ttlive_face_adjust_tips)?.removeCallbacks(hideTipRunnable)
        hideTipRunnable = null
    }

    /**
     * Runs after every dismissal path, including the close button and the early dismiss when the
     * view model is null.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissCallback?.invoke()
    }

    /**
     * Holds the delayed hide posted to the tip view, kept only so onDestroyView can cancel it.
     */
    private var hideTipRunnable: Runnable? = null

    override fun onStart() {
        super.onStart()
        setupBottomDialogWindow(componentContext?.config?.bottomDialogAnimationStyle) { }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Copied to a local because a delegated property cannot be smart-cast after the null
        // check.
        val viewModel = viewModel
        if (viewModel == null) {
            BeautyLog.logWarn(TAG, "onViewCreated ignored, componentContext or componentViewModel is null")
            // This dismissal also reaches onDismiss, so the dismiss callback fires even though no
            // content was set up.
            dismissAllowingStateLoss()
            return
        }
        val firstTipPrefKey = viewModel.firstTipPrefKey

        PanelHideEventUtils.observeHideEvents(componentContext?.store, this)

        requireView().findViewById<View>(R.id.ttlive_iv_close).setOnClickListener { dismissAllowingStateLoss() }

        componentContext?.store?.resourceAdapter?.let {
            requireView().findViewById<EffectSeekBar>(R.id.ttlive_face_adjust_seek_bar).setProgressColor(it.getThemeColor())
        }

        val tvFaceAdjustTip = requireView().findViewById<TextView>(R.id.ttlive_face_adjust_tips)
        // The tip is shown only the first time for this key, then hidden after a delay
        if (!SharedPrefsUtils.getDefaultPreferences().getBoolean(firstTipPrefKey, false)) {
            // The flag is written before the tip shows, so closing the dialog early still counts
            // as the tip having been seen for this key.
            SharedPrefsUtils.getDefaultPreferences().edit().putBoolean(firstTipPrefKey, true).apply()
            val hideTipTask: () -> Unit = {
                this.view?.findViewById<TextView>(R.id.ttlive_face_adjust_tips)?.hideIfNeeded()
            }
            tvFaceAdjustTip.showIfNeeded()
            // With repeatCount 3 the 1200 ms fade runs four times, about 4800 ms in total, which
            // ends just before the hide posted at 5000 ms.
            AlphaAnimation(1.0f, 0.2f).apply {
                duration = 1200
                interpolator = DecelerateInterpolator()
                repeatCount = 3
                tvFaceAdjustTip.startAnimation(this)
            }
            // The task looks up the view again when it runs, so it does nothing if the view no
            // longer exists.
            hideTipRunnable = Runnable(hideTipTask)
            hideTipRunnable?.apply {
                tvFaceAdjustTip.postDelayed(this, 5000)
            }
        } else {
            tvFaceAdjustTip.hideIfNeeded()
        }

        requireView().findViewById<ObservableScrollRecyclerView>(R.id.ttlive_face_adjust_list).run {
            setHasFixedSize(true)
            layoutManager = object : LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {}
            adapter = this@IntelligentAdjustDialogFragment.adapter
            this.setRecycledViewPool(RecyclerView.RecycledViewPool().apply {
                // Allows up to 10 spare holders of view type 0, which the adapter builds as
                // FaceAdjustViewHolder.
                setMaxRecycledViews(0, 10)
            })
            // Change animations are turned off so that the frequent notifyDataSetChanged calls
            // below redraw items without a cross-fade.
            itemAnimator?.changeDuration = 0
            (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        }

        // Only EditEffectItem taps act; position and old item are ignored, and a coroutine is used
        // because updateCurEditEffectItem suspends.
        adapter.mItemClick = { item, _, _ ->
            (item as? EditEffectItem)?.let { effectItem ->
                lifecycleCoroutineScope().launch {
                    viewModel.updateCurEditEffectItem(effectItem)
                }
            }
        }

        val editEffectFlow = viewModel.editEffectFlow
        lifecycleCoroutineScope().launchWhenStarted {
            editEffectFlow.collect {
                adapter.notifyDataSetChanged()
            }
        }

        // 参数滑竿：同步进度
        val curEditParamState = viewModel.curEditParamState
        // Null is skipped because the state starts out null before any item is selected.
        lifecycleCoroutineScope().launchWhenStarted {
            curEditParamState.collect {
                if (it != null) {
                    this@IntelligentAdjustDialogFragment.view
                        ?.findViewById<EffectSeekBar>(R.id.ttlive_face_adjust_seek_bar)
                        ?.setProgressValue(it.curPercent.toProgress(), false)
                }
            }
        }

        // Only collected when a face effect was supplied; every parameter change redraws the whole
        // list.
        val paramsFlow = viewModel.intelligentFaceEffect?.paramsFlow
        if (paramsFlow != null) {
            lifecycleCoroutineScope().launchWhenStarted {
                paramsFlow.collect {
                    adapter.notifyDataSetChanged()
                }
            }
        }

        // Unlike the other collectors, this one starts at CREATED, so it keeps refreshing the list
        // while the dialog is stopped.
        lifecycleCoroutineScope().launchWhenCreated {
            viewModel.curEditEffectParam.collect {
                adapter.notifyDataSetChanged()
            }
        }
    }

    companion object {
        private const val TAG = "IntelligentAdjustDialogFragment"
    }
}
