/*
 * Shows a smart-light tip panel that hides itself after a countdown. Every entranceTipsStatus
 * emission starts a 2-second countdown, and when it ends the whole fragment view is hidden. The
 * view model is created only when both constructor arguments are present, as in
 * LightIdentifyFragment; otherwise nothing is collected and the view stays visible. The countdown
 * runs in lifecycleScope, so it is cancelled when the fragment is destroyed.
 */
package tv.athena.live.beauty.ui.light

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tv.athena.live.beauty.R
import tv.athena.live.beauty.component.light.LightComponent
import tv.athena.live.beauty.component.light.LightComponentViewModel
import tv.athena.live.beauty.core.api.IWebLoadProvider
import unnamed.BeautyLog

internal class LightIdentifyTipFragment(
    private val component: LightComponent? = null,
    private val repository: LightComponentViewModel? = null
) : Fragment() {

    companion object {
        const val TAG = "LightIdentifyTipFragment"
    }

    /**
     * Holds only the most recent countdown. startCountDown cancels the earlier one before
     * overwriting it.
     */
    private var countDownJob: Job? = null

    init {
        BeautyLog.logInfo(TAG, "create instance")
    }

    // Without component and repository the fragment has no view model
    private val viewModel: LightIdentifyViewModel? by run {
        val ownerProducer = { this@LightIdentifyTipFragment }
        if (component != null && repository != null) {
            createViewModelLazy(
                LightIdentifyViewModel::class,
                storeProducer = { ownerProducer().viewModelStore },
                factoryProducer = {
                    object : ViewModelProvider.Factory {
                        @Suppress("UNCHECKED_CAST")
                        override fun <T : ViewModel> create(modelClass: Class<T>): T =
                            LightIdentifyViewModel(repository, component.manager) as T
                    }
                }
            )
        } else {
            BeautyLog.logError(
                "CommonExt",
                "[createNullableViewModel] fragment:" + LightIdentifyTipFragment::class.java.canonicalName + " null viewModel"
            )
            object : Lazy<LightIdentifyViewModel?> {
                override val value: LightIdentifyViewModel?
                    get() = null

                override fun isInitialized(): Boolean = true
            }
        }
    }

    /**
     * Cancels the latest countdown and then hides the view on a later UI pass; nothing happens if
     * the view is already gone. When called from the running job, the cancel does not stop the
     * post, because no suspension point follows. For example, emissions at t=0 and t=1 start jobs
     * A and B. B cancels A, finishes at t=3 and hides the view 2 s after the last emission.
     */
    private val onFinishNoTips: (() -> Unit) = {
        countDownJob?.cancel()
        view?.post {
            BeautyLog.logInfo(TAG, "handleCountDown: timeout false")
            view?.isVisible = false
        }
    }
    private val webLoadProvider: IWebLoadProvider? =
        (repository?.component as LightComponent?)?.manager?.config?.webLoadProvider

    /**
     * Resolved at construction time with the same null and cast behaviour as webLoadProvider.
     */
    private val resourceAdapter = (repository?.component as LightComponent?)?.manager?.store?.resourceAdapter

    private fun startCountDown() {
        val onFinish = onFinishNoTips
        // Delays 2000 ms, then runs the finish callback captured above.
        countDownJob?.cancel()
        countDownJob = lifecycleScope.launch {
            delay(2000L)
            onFinish()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.beauty_light_identify_tip_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        BeautyLog.logInfo(TAG, "onViewCreated: entranceTipsStatus.collectWhenStarted")
        viewModel?.entranceTipsStatus?.let { flow ->
            viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                flow.collect {
                    startCountDown()
                }
            }
        }

        with(view) {
            // The click only logs.
            findViewById<ConstraintLayout>(R.id.beauty_light_identify_tip_layout).setOnClickListener {
                BeautyLog.logInfo(TAG, "beauty_light_identify_tip_layout setOnClickListener")
            }
        }
    }
}
