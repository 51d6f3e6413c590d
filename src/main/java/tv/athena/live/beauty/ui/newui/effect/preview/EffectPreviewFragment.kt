/*
 * Shows an effect preview panel whose only active behavior is showing or hiding a tip view from
 * the view model's no-face status flow. A view model is built only when both constructor arguments
 * are present. Otherwise a null-yielding lazy is used, and everything that needs the view model is
 * skipped. Views are looked up through an id-to-view cache. The cache is filled on demand and
 * emptied in onDestroyView, so a recreated view never receives views from a destroyed hierarchy.
 */
package tv.athena.live.beauty.ui.newui.effect.preview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import tv.athena.live.beauty.R
import tv.athena.live.beauty.component.effect.EffectComponentViewModel
import tv.athena.live.beauty.ui.business.effect.viewmodel.preview.EffectPreviewViewModel
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.FragmentScopeHelper
import unnamed.NullLazy2

class EffectPreviewFragment(
    private val viewArgs: BeautyManager? = null,
    private val effectComponent: EffectComponentViewModel? = null
) : Fragment() {

    init {
        BeautyLog.logInfo("EffectPreviewFragment", "new instance@${hashCode()}")
    }

    // Without the context and the component there is no view model: the lazy then yields null.
    private val viewModel: Lazy<EffectPreviewViewModel?> = if (viewArgs != null && effectComponent != null) {
        // The owner is the fragment itself, so the view model lives in this fragment's
        // ViewModelStore and is shared by every read of the lazy.
        val ownerProducer: () -> ViewModelStoreOwner = { this }
        createViewModelLazy(
            EffectPreviewViewModel::class,
            { ownerProducer().viewModelStore },
            factoryProducer = {
                // The factory ignores modelClass and always builds EffectPreviewViewModel from the
                // two captured non-null arguments, which is why the unchecked cast is needed.
                object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T =
                        EffectPreviewViewModel(viewArgs, effectComponent) as T
                }
            }
        )
    } else {
        BeautyLog.logWarn("CommonExt", "[createNullableViewModel] fragment:${this::class.java.canonicalName} null viewModel")
        @Suppress("UNCHECKED_CAST")
        NullLazy2() as Lazy<EffectPreviewViewModel?>
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BeautyLog.logInfo("EffectPreviewFragment", "onCreate: ${hashCode()}")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_effect_preview, container, false)
    }

    /**
     * Maps a view id to the view found for it; only findCachedView writes here.
     */
    private val viewCache = linkedMapOf<Int, View>()

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(id: Int): T? {
        val cachedView = viewCache[id]
        return if (cachedView == null) {
            val retView = view?.findViewById<T>(id)
            retView?.also {
                viewCache[id] = it
            }
        } else {
            cachedView as? T
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        BeautyLog.logInfo("EffectPreviewFragment", "onDestroy: ${hashCode()}")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view; clearing here stops a later view from being served
        // views of the old hierarchy.
        viewCache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the view model or its status flow is null, nothing is collected and the tip keeps the
        // visibility set in the layout.
        viewModel.value?.let { viewModel ->
            viewModel.emojiNoFaceTipsStatus?.let { emojiNoFaceTipsStatusFlow ->
                FragmentScopeHelper.getLifecycleScope(this).launchWhenStarted {
                    // GONE rather than INVISIBLE, so a hidden tip also gives up its layout space.
                    emojiNoFaceTipsStatusFlow.onEach { showTips ->
                        findCachedView<View>(2131362357)?.visibility = if (showTips) View.VISIBLE else View.GONE
                    }.collect()
                }
            }
        }

        FragmentScopeHelper.getLifecycleScope(this).launchWhenCreated {

            val list = arrayListOf(
                launch {

                }
            )
            // The outer coroutine completes only after every job in the list has finished.
            list.joinAll()
        }
    }

    companion object {

    }
}
