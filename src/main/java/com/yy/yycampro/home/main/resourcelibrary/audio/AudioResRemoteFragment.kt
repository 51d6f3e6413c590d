/*
 * Shows a dialog panel of remote audio resources: a tab strip of categories built from the view
 * model's category flow, a paged list in an AudioResAdapter, and a button whose label counts
 * selected items. Tapping a tab calls selectCategory, which restyles the tabs and asks the view
 * model for that category's page. Each page emission merges in selection state kept in
 * selectedItems by itemKey, and may start playback for pendingPlayKey. Playback uses the single
 * MediaPlayer in mediaPlayer, whose progress is polled into the adapter until stopPlayback
 * releases it.
 */
package com.yy.yycampro.home.main.resourcelibrary.audio

import unnamed.ActionClickListener2
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.yy.yycampro.home.databinding.FragmentAudioResRemoteBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.ActivityTracker
import unnamed.AudioLoadMoreScrollListener
import unnamed.AudioResAdapter
import unnamed.TaggedDialogFragment
import unnamed.FragmentUtils
import unnamed.MultiListener

/**
 * AudioResRemoteFragment
 * 远程音频资源面板，支持分类切换、多选与播放
 * 使用 MediaPlayer 播放本地音频并把进度回传给 Adapter
 **/
class AudioResRemoteFragment : TaggedDialogFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView, so every use goes through a null
     * check.
     */
    var binding: FragmentAudioResRemoteBinding? = null
    val viewModel by activityViewModels<AudioResViewModule>()
    var adapter: AudioResAdapter? = null
    /**
     * At most one player exists at a time, because playLocalAudio always calls stopPlayback before
     * creating a new one.
     */
    var mediaPlayer: MediaPlayer? = null
    /**
     * Runs in the fragment's lifecycleScope, not the view's, so it is not cancelled with the view;
     * stopPlayback must cancel it.
     */
    var progressJob: Job? = null
    /**
     * Holds the tab cells in the same order as the children of linearLayout, so selectCategory can
     * restyle them without walking the layout.
     */
    val tabViews = mutableListOf<View>()
    /**
     * Set only once the player is prepared and started; null while idle or preparing.
     */
    var playingId: Long? = null
    /**
     * Maps itemKey to item and outlives page reloads, so selections made in one category are still
     * counted after switching to another.
     */
    val selectedItems = mutableMapOf<String, MaterialDataItem>()
    /**
     * When set, the first page emission that holds a downloaded item with this key and a local
     * path starts its playback.
     */
    var pendingPlayKey: String? = null

    override fun getTheme(): Int = 2131951923

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentAudioResRemoteBinding.inflate(inflater, container, false)
        return binding?.rootLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is created once per view and attached together with the load-more scroll
        // listener.
        adapter = AudioResAdapter(
            1, LinkedHashSet(), Int.MAX_VALUE,
            AudioItemClickHandler(this, 1),
            { id, willSelect ->
                // Keying by itemKey means selecting the same item twice keeps one entry; the
                // count is refreshed either way.
                adapter?.let { a ->
                    a.items.firstOrNull { it.id == id }?.let { item ->
                        if (willSelect) selectedItems[itemKey(item)] = item else selectedItems.remove(itemKey(item))
                    }
                    if (willSelect) a.selectedIds.add(id) else a.selectedIds.remove(id)
                    a.notifyItemChanged(a.items.indexOfFirst { it.id == id })
                }
                updateSelectedCount()
            },
            { _, _ -> }
        ).also { newAdapter ->
            binding?.recyclerView?.apply {
                layoutManager = LinearLayoutManager(context)
                adapter = newAdapter
                addOnScrollListener(AudioLoadMoreScrollListener(this@AudioResRemoteFragment))
            }
        }
        binding?.iconImageView?.setOnClickListener(ActionClickListener2(this, 2))

        binding?.swipeRefreshLayout?.setOnRefreshListener { viewModel.queryAudioPageDataList(viewModel.categoryId, isRefresh = true) }

        // A tap on the empty text queries the current category again, like a pull to refresh.
        binding?.emptyText?.setOnClickListener { viewModel.queryAudioPageDataList(viewModel.categoryId, isRefresh = true) }
        // Sets the button's initial disabled state before any selection exists.
        updateSelectedCount()
        // The three collectors run in the view lifecycle scope, so they stop when the view is
        // destroyed and cannot touch a released binding.
        viewLifecycleOwner.lifecycleScope.launch {
            observeCategoryList()
        }
        viewLifecycleOwner.lifecycleScope.launch {
            observeAudioList()
        }
        viewLifecycleOwner.lifecycleScope.launch {
            observeRefreshing()
        }
        // Clears the category cache before the query, so the next result is not served from
        // entries of an earlier panel.
        viewModel.categoryCache = emptyMap()
        // Runs in viewModelScope on the IO dispatcher, so the query keeps running even if this
        // view goes away first.
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            viewModel.queryAudioResCategory()
        }
    }

    override fun onStart() {
        super.onStart()
        // In landscape, only the landscape window is applied and the method returns, so the window
        // style and insets listeners below are skipped.
        if (ActivityTracker.current?.isLandscape() == true) {
            FragmentUtils.applyLandscapeWindow(this, true)
            return
        }
        FragmentUtils.applyWindowStyle(this, { params: WindowManager.LayoutParams -> params.windowAnimations = 2131951631 })
        binding?.let { ViewCompat.setOnApplyWindowInsetsListener(it.contentLayout, MultiListener(14)) }
        binding?.let { ViewCompat.setOnApplyWindowInsetsListener(it.frameContainer, MultiListener(15)) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Must run before stopPlayback, because stopPlayback resets playingId to null.
        playingId?.let { viewModel.markDownloaded(it) }
        // Needed here because the progress job belongs to the fragment scope and would otherwise
        // keep polling a player after the view is gone.
        stopPlayback()
        adapter = null
        binding = null
    }

    private suspend fun observeCategoryList() {
        // Every emission rebuilds the whole tab strip from scratch, and then selects the first
        // category.
        viewModel.recentItemsState.collect { list ->
            KLog.i(TAG, "categoryList updated: size=${list.size}")

            binding?.let { b ->
                b.linearLayout.apply {
                    // Clears old cells and the tabViews list together, so both stay the same
                    // length.
                    removeAllViews()
                    tabViews.clear()
                }

                list.forEach { item ->
                    val name = item.categoryName
                    val id = item.id

                    val cell = LinearLayout(requireContext()).apply {
                        orientation = LinearLayout.VERTICAL
                        gravity = Gravity.CENTER_HORIZONTAL
                        layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        ).apply {
                            marginEnd = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 50f, resources.displayMetrics
                            ).toInt()
                        }
                        // Captures this item's id, so each cell selects its own category.
                        setOnClickListener { selectCategory(id) }
                    }

                    val tv = TextView(requireContext()).apply {
                        text = name
                        textSize = 16f
                        setTextColor(Color.WHITE)
                        gravity = Gravity.CENTER
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        ).apply {
                            topMargin = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 9f, resources.displayMetrics
                            ).toInt()
                        }
                        // selectCategory finds the label and the indicator through these string
                        // tags.
                        tag = "tab_text"
                    }

                    val indicator = View(requireContext()).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18f, resources.displayMetrics).toInt(),
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics).toInt()
                        ).apply {
                            topMargin = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics
                            ).toInt()
                            bottomMargin = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 4f, resources.displayMetrics
                            ).toInt()
                        }
                        setBackgroundColor(Color.WHITE)
                        visibility = View.INVISIBLE
                        tag = "tab_indicator"
                    }

                    cell.addView(tv)
                    cell.addView(indicator)
                    // The category id becomes the cell's tag, and selectCategory compares against
                    // it.
                    cell.tag = id

                    b.linearLayout.addView(cell)
                    tabViews.add(cell)
                }

                val first = list.firstOrNull()
                // Selecting the first tab also triggers its page query; on an empty list this
                // becomes selectCategory(null), which marks no tab and still queries with null.
                selectCategory(first?.id)
            }
        }
    }

    fun selectCategory(categoryId: Long?) {
        KLog.i(TAG, "selectCategory: $categoryId")
        tabViews.forEach { cell ->
            val selected = cell.tag == categoryId
            val tv = cell.findViewWithTag<TextView>("tab_text")
            val indicator = cell.findViewWithTag<View>("tab_indicator")

            // Only one tab is at full opacity; the others are dimmed to 0.6 and their indicators
            // hidden, keeping their layout space.
            tv?.alpha = if (selected) 1.0f else 0.6f
            indicator?.visibility = if (selected) View.VISIBLE else View.INVISIBLE
        }

        viewModel.queryAudioPageDataList(categoryId)
    }

    private suspend fun observeAudioList() {
        viewModel.pageItemsState.collect { list: List<MaterialDataItem> ->
            KLog.i(TAG, "audioList updated: size=${list.size}}")

            // keep selected items metadata
            adapter?.let { a ->
                a.items.filter { it.id in a.selectedIds }.toSet().forEach { item ->
                    if (!selectedItems.containsKey(itemKey(item))) {
                        selectedItems[itemKey(item)] = item
                    }
                }
            }

            adapter?.updateData(1, list)

            // restore selected ids
            val selectedForPage = list.filter { itemKey(it) in selectedItems }.map { it.id }.toSet()
            adapter?.let { a ->
                KLog.i("AudioResAdapter", "setSelectedIds: $selectedForPage")
                // refresh both previously and newly selected rows
                val changedIds = (a.selectedIds + selectedForPage).toSet()
                a.selectedIds.clear()
                a.selectedIds.addAll(selectedForPage)
                changedIds.forEach { id ->
                    val index = a.items.indexOfFirst { it.id == id }
                    if (index >= 0) {
                        a.notifyItemChanged(index)
                    }
                }
            }

            updateSelectedCount()

            // if a download has finished for the pending play key, start playback
            pendingPlayKey?.let { key ->
                val candidate = list.firstOrNull {
                    itemKey(it) == key && it.audioState == AudioState.DOWNLOADED && it.fileLocalPath.isNotEmpty()
                }
                if (candidate != null) {
                    // Cleared before playing, so a later emission does not start the same item
                    // again.
                    pendingPlayKey = null
                    playLocalAudio(candidate)
                }
            }
        }
    }

    private suspend fun observeRefreshing() {
        viewModel.refreshState.collect { refreshing ->
            binding?.swipeRefreshLayout?.isRefreshing = refreshing
        }
    }

    fun updateSelectedCount() {
        binding?.let { b ->
            val count = selectedItems.size
            val enabled = count > 0
            b.emptyText.apply {
                isEnabled = enabled
                alpha = if (enabled) 1f else 0.4f
                // For a count of 3 the label gets " (3)" appended at full opacity; for 0 it has no
                // suffix, is disabled and is dimmed to 0.4.
                text = getString(2131886332) + if (enabled) " ($count)" else ""
            }
        }
    }

    fun playLocalAudio(item: MaterialDataItem) {
        // Releases any previous player first, so an earlier clip never keeps playing alongside
        // this one.
        stopPlayback()
        try {
            val mp = MediaPlayer().apply {
                mediaPlayer = this
                setDataSource(item.fileLocalPath)
                setOnPreparedListener { player ->
                    player.start()
                    playingId = item.id
                    startProgressUpdates()
                }
                setOnErrorListener { _, what, extra ->
                    KLog.e(TAG, "playLocalAudio prepare error: ${item.materialName} what=$what extra=$extra")
                    // Returning false after cleanup leaves error handling to the player's default
                    // behaviour.
                    stopPlayback()
                    false
                }
                setOnCompletionListener {
                    stopPlayback()
                }
                // Prepares off the caller's thread; start, playingId and progress polling all wait
                // for the prepared callback.
                prepareAsync()
            }
            mediaPlayer = mp
        } catch (t: Exception) {
            KLog.e(TAG, "playLocalAudio error: ${item.materialName}", t)
            // Failures raised while building the player, such as a bad data source, are only
            // logged and the playback state is reset.
            stopPlayback()
        }
    }

    private fun startProgressUpdates() {
        progressJob?.cancel()
        progressJob = lifecycleScope.launch {
            // Polls every 200 ms, so a 10 s clip gives about 50 progress updates; the loop ends
            // once the player is gone, has no id or has stopped playing.
            while (isActive) {
                val player = mediaPlayer
                val id = playingId
                if (player == null || id == null || !player.isPlaying) {
                    break
                }
                val pos = player.currentPosition.toLong()
                val dur = player.duration.toLong()
                adapter?.updateProgress(id, pos, dur)
                delay(200)
            }
        }
    }

    /**
     * Can be called more than once: after the first call both the job and the player are null, so
     * later calls do nothing.
     */
    fun stopPlayback() {
        progressJob?.cancel()
        progressJob = null

        mediaPlayer?.let { mp ->
            try {
                // stop is called only while playing, and release in finally runs even if stop
                // throws.
                if (mp.isPlaying) mp.stop()
            } catch (t: Exception) {
                KLog.e(TAG, "Stop mediaPlayer error", t)
            } finally {
                mp.release()
            }
        }

        mediaPlayer = null
        playingId = null
    }

    companion object {

        const val TAG = "AudioResRemoteFragment"
        fun itemKey(item: MaterialDataItem): String {
            // Joins category id, material name and file URL with dashes; for category 3, name
            // "rain" and URL "a.mp3" this gives "3-rain-a.mp3".
            return "${item.categoryId}-${item.materialName}-${item.fileUrl}"
        }
    }

}
