/*
 * Shows a grid of matting effects driven by MattingEffectListViewModel, and lets the user add
 * local photos or videos through a gallery picker. When the view is created, four coroutines
 * collect the view model's list, single-item updates, audit-switch changes and selected effect id,
 * and push each into MattingEffectListAdapter. Taps and long presses on the adapter go back to the
 * view model. The add button checks the adapter's item count against a cap, then builds a picker
 * request with a file checker seeded from the mine repository. The checked file paths the picker
 * publishes reach the view model through a state flow collected by photoPickJob.
 */
package tv.athena.live.beauty.ui.matting.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import tv.athena.live.beauty.R
import tv.athena.live.beauty.component.matting.MattingComponentViewModel
import tv.athena.live.beauty.component.matting.repository.MattingEffectRepository
import tv.athena.live.beauty.component.matting.utils.LocalMattingFileChecker
import tv.athena.live.beauty.core.api.IPhotoGalleryPickerProvider
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.ui.bridge.orientationService
import tv.athena.live.beauty.ui.bridge.toastService
import tv.athena.live.beauty.ui.matting.view.list.MattingEffectListAdapter
import tv.athena.live.beauty.ui.matting.viewmodel.MattingEffectListViewModel
import tv.athena.live.beauty.ui.newui.effect.widget.ObservableScrollRecyclerView
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.EffectDownloadState as MattingEffectItem
import unnamed.MattingMineListAdapterBinder
import unnamed.MineMattingItem
import unnamed.NullViewModelLazy

class MattingMineListFragment(private val beautyManager: BeautyManager? = null, internal val mattingComponent: MattingComponentViewModel? = null) : Fragment() {

    companion object {
        /**
         * Upper bound on adapter items before adding is refused; addLocalPhotos compares with >=,
         * so at exactly 200 items the picker is not opened and a toast formatted with this number
         * is shown.
         */
        const val MAX_LOCAL_ADD_COUNT_PER_USER = 200
        const val TAG = "MattingMineListFragment"
    }

    /**
     * Keyed by view resource id and holding views of the current fragment view only; it must be
     * cleared in onDestroyView or it would hand back views from a destroyed hierarchy.
     */
    private val viewCache = mutableMapOf<Int, View>()

    // Without both dependencies no view model is created and the lazy yields null
    /** The pager's group for this page (set by MattingEffectPagerAdapter); taps apply within it. */
    var selectedGroup: EffectGroup? = null

    private val viewModel: MattingEffectListViewModel? by if (beautyManager != null && mattingComponent != null) {
        // Scoped to this fragment's own ViewModelStore, so the view model lives as long as the
        // fragment; the factory ignores modelClass and always builds MattingEffectListViewModel
        // with beautyManager.
        createViewModelLazy(MattingEffectListViewModel::class, { this.viewModelStore }, factoryProducer = {
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T = MattingEffectListViewModel(beautyManager, mattingComponent) as T
            }
        })
    } else {
        BeautyLog.logWarn("CommonExt", "[createNullableViewModel] fragment:" + MattingMineListFragment::class.java.canonicalName + " null viewModel")
        NullViewModelLazy<MattingEffectListViewModel>()
    }

    /**
     * Created at construction even when beautyManager is null, so the grid can still be attached;
     * rows only appear once collectDataList calls setItems.
     */
    private val adapter = MattingEffectListAdapter(beautyManager)
    private var effectGroup: EffectGroup? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BeautyLog.logInfo(TAG, "onCreate")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.yy_beauty_fragment_dialog_face_lift, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        BeautyLog.logInfo(TAG, "onDestroy")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops references to views of the destroyed hierarchy; after the next onCreateView,
        // findViewCached looks them up again.
        viewCache.clear()
    }

    /**
     * Returns the cached view for resId, otherwise searches the current root view and caches a
     * hit; when there is no root view or no match it returns null without caching, so a later call
     * retries the lookup.
     */
    fun findViewCached(resId: Int): View? {
        var cached = viewCache[resId]
        if (cached == null) {
            cached = view?.findViewById(resId) ?: return null
            viewCache[resId] = cached
        }
        return cached
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (findViewCached(R.id.listFaceStyles) as ObservableScrollRecyclerView).apply {
            setHasFixedSize(true)
            // Four columns in portrait and five in landscape, chosen once when the view is created
            // and not changed afterwards.
            layoutManager = if (orientationService().isPortrait()) {
                GridLayoutManager(context, 4)
            } else {
                GridLayoutManager(context, 5)
            }
        }
        (findViewCached(R.id.listFaceStyles) as ObservableScrollRecyclerView).adapter = adapter
        (findViewCached(R.id.listFaceStyles) as ObservableScrollRecyclerView).scrollRule = MattingMineListAdapterBinder(this)

        // Each collector runs in its own coroutine because collect suspends for as long as the
        // flow is active; launchWhenResumed pauses them while the fragment is not resumed, and
        // each one does nothing when viewModel is null.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed { collectDataList() }
        viewLifecycleOwner.lifecycleScope.launchWhenResumed { collectDataUpdate() }
        viewLifecycleOwner.lifecycleScope.launchWhenResumed { collectAuditSwitchStatus() }
        viewLifecycleOwner.lifecycleScope.launchWhenResumed { collectCurListItemSelected() }

        (findViewCached(R.id.btnAdd) as ImageView).setOnClickListener {
            addLocalPhotos()
        }

        (findViewCached(R.id.tvAddNote) as TextView).text = String.format(getString(2131886987), 50)
        // Only MattingEffectItem taps reach the view model; the position argument is ignored.
        adapter.onItemClick = { item, _ ->
            if (item is MattingEffectItem) {
                viewModel?.onItemClick(selectedGroup, item)
            }
        }
        // Long presses are forwarded only for MineMattingItem, so server effect rows ignore them.
        adapter.onItemLongClick = { _, item, _ ->
            if (item is MineMattingItem) {
                viewModel?.onMineItemLongClick(item)
            }
        }
        BeautyLog.logInfo(TAG, "onViewCreated: collectAll finish")
    }

    private suspend fun collectDataList() {
        // Each emission replaces the whole adapter list, while collectDataUpdate rebinds just one
        // row matched by effect id.
        viewModel?.dataList?.collect { adapter.setItems(it) }
    }

    private suspend fun collectDataUpdate() {
        viewModel?.itemUpdate?.collect { adapter.refreshItem(it) }
    }

    private suspend fun collectAuditSwitchStatus() {
        // The emitted switch value itself is unused; any change rebinds every row so hints and
        // states redraw.
        viewModel?.auditSwitchStatus?.collect { adapter.notifyDataSetChanged() }
    }

    private suspend fun collectCurListItemSelected() {
        // selectEffect highlights only the item with this id; an id with no match clears every
        // highlight.
        viewModel?.curSelectedEffectId?.collect { adapter.selectEffect(it) }
    }

    internal fun getItemsFlow(): MutableStateFlow<MattingEffectRepository?>? = mattingComponent?.mattingRepositoryFlow

    internal fun addLocalPhotos() {
        val mattingList = adapter.items
        // Counts every adapter item, not only the user's own; a null list before the first
        // emission counts as zero.
        if ((mattingList?.size ?: 0) >= MAX_LOCAL_ADD_COUNT_PER_USER) {
            BeautyLog.logInfo(TAG, "performLocalAdd: ignore, over max count")
            toastService().showToast(0, String.format(getString(R.string.yy_beauty_lib_matting_mineMaxCount), MAX_LOCAL_ADD_COUNT_PER_USER))
            return
        }

        val photoPicker = beautyManager?.config?.photoGalleryPickerProvider
        if (photoPicker == null) {
            BeautyLog.logError(TAG, "performLocalAdd: ignore, photoPicker is null")
            return
        }
        val accept = arrayOf(IPhotoGalleryPickerProvider.FileType.PNG, IPhotoGalleryPickerProvider.FileType.JPEG, IPhotoGalleryPickerProvider.FileType.MP4)
        // The checker receives a mutable copy of the mine repository items, or null when no
        // repository has been published yet.
        val interceptor = LocalMattingFileChecker(lifecycleScope, ArrayList(getItemsFlow()?.value?.mineDataRepo?.currentItems().orEmpty()))
        // Cancels the collector left by an earlier pick, so only the newest picker flow feeds
        // addLocalFiles.
        photoPickJob?.cancel()
        // Starts as null so the collector's null check skips the initial value; any non-null list
        // of checked file paths the picker later publishes into it is passed to addLocalFiles.
        val pickerFlow = MutableStateFlow<List<String>?>(null)
        // Runs in lifecycleScope, so collection ends when the fragment is destroyed or when the
        // next pick cancels it.
        photoPickJob = lifecycleScope.launch {
            pickerFlow.collect { uris ->
                if (uris != null) {
                    viewModel?.addLocalFiles(uris)
                }
            }
        }
        val param = IPhotoGalleryPickerProvider.GalleryIntentParam(filterTypes = accept, fileChecker = interceptor, resultFlow = pickerFlow)
        BeautyLog.logInfo(TAG, "performLocalAdd: startGalleryIntent: $param")
        photoPicker.startGalleryIntent(param)
    }

    /**
     * Holds the collector started by the latest addLocalPhotos call.
     */
    private var photoPickJob: Job? = null

}
