/*
 * Shows a light-identify tag image whose visibility follows the view model's isShowLightIdentify
 * flow. Each lightIdentifyType emission records whether the tag was visible at that moment. The
 * view model exists only when both constructor arguments are given; otherwise every
 * view-model-driven step is skipped and the tag keeps its inflated visibility. Both collections
 * use launchWhenStarted, so they pause while the fragment is below STARTED.
 */
package tv.athena.live.beauty.ui.light

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tv.athena.live.beauty.R
import tv.athena.live.beauty.component.light.LightComponent
import tv.athena.live.beauty.component.light.LightComponentViewModel
import tv.athena.live.beauty.core.api.IWebLoadProvider
import unnamed.BeautyLog

/**
 * When Android recreates a fragment it uses the no-argument constructor, so both arguments are
 * null after recreation and viewModel resolves to null.
 */
internal class LightIdentifyFragment(
    private val component: LightComponent? = null,
    val repository: LightComponentViewModel? = null,
) : Fragment() {

    companion object {
        const val TAG = "LightIdentifyFragment"
    }

    private var collectJob: Job? = null

    init {
        BeautyLog.logInfo(TAG, "create instance")
    }

    // Without component and repository the fragment has no view model
    private val viewModel: LightIdentifyViewModel? by run {
        val ownerProducer = { this@LightIdentifyFragment }
        if (component != null && repository != null) {
            // The factory runs only if this fragment's viewModelStore holds no
            // LightIdentifyViewModel yet; otherwise the stored instance is returned and the
            // current arguments are ignored.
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
                "[createNullableViewModel] fragment:" + LightIdentifyFragment::class.java.canonicalName + " null viewModel"
            )
            // A Lazy that always yields null and reports itself as initialized, so reading
            // viewModel never needs computation.
            object : Lazy<LightIdentifyViewModel?> {
                override val value: LightIdentifyViewModel?
                    get() = null

                override fun isInitialized(): Boolean = true
            }
        }
    }

    /**
     * Resolved at construction time. It is null if repository, its component, apiImpl or config is
     * null; a component that is not a LightComponent makes the cast throw.
     */
    private val webLoadProvider: IWebLoadProvider? =
        (repository?.component as LightComponent?)?.manager?.config?.webLoadProvider
    /**
     * Stays null until lightIdentifyType emits for the first time.
     */
    private var lightIdentifyShown: Boolean? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.beauty_light_identify_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val lightIdentifyTag = view.findViewById<ImageView>(R.id.beauty_light_identify_tag)

        BeautyLog.logInfo(TAG, "onViewCreated: isShowLightIdentify.collectWhenStarted")
        viewModel?.isShowLightIdentify?.let { flow ->
            viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                // A null emission counts as hidden.
                flow.collect { result ->
                    lightIdentifyTag.isVisible = result ?: false
                }
            }
        }

        viewModel?.lightIdentifyType?.let { flow ->
            viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                flow.collect {
                    // Stores the tag's current visibility, not the emitted identify type.
                    lightIdentifyShown = lightIdentifyTag.isVisible
                }
            }
        }
        lightIdentifyTag.setOnClickListener {
            BeautyLog.logInfo(TAG, "setOnClickListener light identify")
        }
        viewModel?.viewModelScope?.launch {

        }
    }
}
