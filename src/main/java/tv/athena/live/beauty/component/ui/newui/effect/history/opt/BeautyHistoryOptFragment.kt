/*
 * Shows one page of effect history. It builds the list, the adapter and pull-to-refresh, then
 * streams items from its view model into the adapter. The view model exists only when both host
 * and historyManager were passed in; without it nothing is collected and only an error is logged.
 * Page position and type come from the arguments and are read in onViewCreated, which must run
 * before logTag, the adapter's id mode or the scroll check give meaningful results. A parent view
 * model shared across pages reports which positions are current.
 */
package tv.athena.live.beauty.component.ui.newui.effect.history.opt

import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.io.File
import java.util.Locale
import tv.athena.live.beauty.R
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.live.beauty.component.history.HistoryComponentViewModel
import tv.athena.live.beauty.component.ui.business.effect.viewmodel.BeautyHistoryOptViewModel
import tv.athena.live.beauty.component.ui.newui.effect.entity.BeautyHistoryItem
import tv.athena.live.beauty.core.encryption.EncryptionCore
import unnamed.BeautyHistoryDiffCallback
import unnamed.BeautyHistoryViewPageViewModel
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.EffectHistoryProvider
import unnamed.EmptyLazy2
import unnamed.FragmentScopeHelper
import unnamed.HistoryScrollListener

class BeautyHistoryOptFragment(val host: BeautyManager? = null, val historyManager: HistoryComponentViewModel? = null) :
    Fragment() {
    var refreshLayout: SwipeRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var adapter:BeautyHistoryListAdapter ? =null
    /**
     * Cleared in onDestroyView, so its contents last only as long as the view.
     */
    val cache = mutableMapOf<String, Any>()
    val dateFormat by lazy { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()) }
    private val gson by lazy { Gson() }
    /**
     * Both stay -1 until onViewCreated reads ARG_POSITION and ARG_TYPE.
     */
    private var position = -1
    internal var type = -1
    /**
     * Scoped to the parent fragment when one exists, so sibling pages share it; otherwise it is
     * scoped to this fragment.
     */
    private val parentViewModel by viewModels<BeautyHistoryViewPageViewModel>({parentFragment ?: this})
    // The view model can only be built when both dependencies are present
    private val effectViewModel: Lazy<BeautyHistoryOptViewModel?> =
        if (host != null && historyManager != null) {
            // The factory uses the two constructor values, which the surrounding check has already
            // proven non-null. The model lives in this fragment's own store.
            createViewModelLazy(
                BeautyHistoryOptViewModel::class,
                storeProducer = { viewModelStore },
                factoryProducer = {
                    object : ViewModelProvider.Factory {
                        @Suppress("UNCHECKED_CAST")
                        override fun <T : ViewModel> create(modelClass: Class<T>): T {
                            // Built on first use, after onViewCreated has read type from the
                            // arguments.
                            return BeautyHistoryOptViewModel(
                                type,
                                host!!,
                                historyManager!!
                            ) as T
                        }
                    }
                }
            )
        } else {
            // This warning is logged when the fragment is constructed, not when the view model is
            // first requested.
            BeautyLog.logWarn(
                "CommonExt",
                "[createNullableViewModel] fragment:${BeautyHistoryOptFragment::class.java.canonicalName} null viewModel"
            )
            EmptyLazy2()
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.face_history_opt_item_layout, container, false)
    }

    fun getEffectViewModel(): BeautyHistoryOptViewModel? {
        // Reading the lazy value creates the model on first call.
        return effectViewModel.value
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cache.clear()
    }

    fun logTag(): String {
        return "BeautyHistoryOptFragment_$type"
    }

    /** Renames [item] through this page's view model (auto items by localId, named ones by id). */
    fun renameHistoryItem(item: BeautyHistoryItem, newName: String) {
        getEffectViewModel()?.renameBeautyItem(newName, item)
    }

    /** Applies a tapped history item through this page's view model; nothing without one. */
    suspend fun applyHistoryItem(item: BeautyHistoryItem) {
        getEffectViewModel()?.onItemSelected(type, item)
    }

    /**
     * Shares [item]'s beauty config as a file: the config is encrypted the way the import path
     * (HistoryComponentViewModel.applyEncryptedImportBeautyConfig) decrypts it, written to
     * cache/beauty_share/[outputFileName] and offered through the share chooser via the app's
     * FileProvider. Failures are logged and share nothing.
     */
    suspend fun encryptAndShareItem(item: BeautyHistoryItem, activity: Activity, outputFileName: String) {
        val file = withContext(Dispatchers.IO) {
            try {
                val encrypted = EncryptionCore.encryptData(item.dataFlat) ?: return@withContext null
                val dir = File(activity.cacheDir, "beauty_share").apply { mkdirs() }
                File(dir, outputFileName).apply { writeText(encrypted) }
            } catch (e: Exception) {
                BeautyLog.logError(logTag(), "encryptAndShareItem: write failed $item: $e")
                null
            }
        }
        if (file == null) {
            BeautyLog.logError(logTag(), "encryptAndShareItem: nothing to share for $item")
            return
        }
        try {
            val uri = FileProvider.getUriForFile(activity, activity.packageName + ".updateFileProvider", file)
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "application/octet-stream"
                putExtra(Intent.EXTRA_STREAM, uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            activity.startActivity(Intent.createChooser(intent, outputFileName))
        } catch (e: Exception) {
            BeautyLog.logError(logTag(), "encryptAndShareItem: share failed $file: $e")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.apply {
            position = getInt("ARG_POSITION", -1)
            type = getInt("ARG_TYPE", -1)
        }
        refreshLayout = view.findViewById(R.id.swipe_refresh)
        recyclerView = view.findViewById(R.id.item_list)
        val diffCallback = BeautyHistoryDiffCallback(this@BeautyHistoryOptFragment)
        // Type must already be read from the arguments here, because the adapter fixes useLocalId
        // from it.
        adapter = BeautyHistoryListAdapter(
                type,
                EffectHistoryProvider(this@BeautyHistoryOptFragment),
                diffCallback
            )
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = adapter
        // With no item animator, notifyItemChanged on selection redraws rows without change
        // animations.
        recyclerView?.itemAnimator = null
        recyclerView?.addOnScrollListener(HistoryScrollListener(this))
        refreshLayout?.setProgressBackgroundColorSchemeResource(android.R.color.white)
        refreshLayout?.setColorSchemeColors(Color.BLACK)
        refreshLayout?.setOnRefreshListener(
            DisplaySetManager(
                this@BeautyHistoryOptFragment
            )
        )
        BeautyLog.logInfo(logTag(), "collectData position:$position, type:$type")
        // Nothing in this block, neither collection nor querying, runs without a view model.
        getEffectViewModel()?.let {
            FragmentScopeHelper.fragmentScope(this).launchWhenStarted {
                launch {
                    it.items.collect {
                        withContext(Dispatchers.Main) {
                            // submitList is moved to the main thread, whatever dispatcher the flow
                            // emits on.
                            adapter?.submitList(it)
                        }
                    }
                }
            }
            FragmentScopeHelper.fragmentScope(this).launchWhenStarted {
                launch {
                    // The shared page state gives the current page; the previous one is kept
                    // here, and a page that is neither scrolls back to the top. For example,
                    // position 2 with current 0 and last 1 scrolls, while current 2 does not.
                    var lastPage = -1
                    parentViewModel.state.collect { currentPage ->
                        if (position != currentPage && position != lastPage) {
                            BeautyLog.logDebug(
                                logTag(),
                                "currentState: refresh list position:$position / current:$currentPage / last:$lastPage"
                            )
                            recyclerView?.smoothScrollToPosition(0)
                        }
                        lastPage = currentPage
                    }
                }
            }
            // Data collection starts after both collectors are registered, and only type 0 pages
            // also call queryData.
            it.startCollectData()
            if (type == 0) {
                getEffectViewModel()?.queryData()
            }
        } ?: run { BeautyLog.logError(logTag(), "collectData null mBeautyHistoryOptViewModel") }
    }
}
