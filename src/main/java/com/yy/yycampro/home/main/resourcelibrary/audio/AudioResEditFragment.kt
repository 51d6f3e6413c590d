/*
 * Shows the user's imported audio items in a list where they can play, select, delete and import
 * files. Data flows from the shared view model's localItemsState into the adapter, while clicks go
 * back out as playback, view-model updates or a document-picker launch. Playback state lives in
 * player, playingId and progressJob, which startPlayback sets and stopPlayback clears together.
 * Picked files are copied into the audio cache on the IO dispatcher and then appended to the view
 * model as DOWNLOADED items.
 */
package com.yy.yycampro.home.main.resourcelibrary.audio

import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceType
import com.yy.yycampro.baselib.utils.ext.showToast
import com.yy.yycampro.home.R
import com.yy.yycampro.home.databinding.FragmentAudioResEditBinding
import com.yy.yycampro.home.main.HomeActivity
import com.yy.yycampro.home.main.resourcelibrary.ResourceLibraryCategory
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.klog.api.KLog
import unnamed.ActivityTracker
import unnamed.AudioMaterialCache
import unnamed.AudioResAdapter
import unnamed.BaseFragment
import unnamed.MaterialIdGenerator
import unnamed.MaterialsUtils

@SuppressLint("NotifyDataSetChanged")
class AudioResEditFragment : BaseFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView, so code that may run later reaches
     * views through safe calls.
     */
    private var _binding: FragmentAudioResEditBinding? = null

    private var audioAdapter: AudioResAdapter? = null

    /**
     * Id of the item currently playing, or null when nothing plays; stopPlayback clears it
     * together with the player.
     */
    private var playingId: Long? = null

    /**
     * Scoped to the activity, so the item lists outlive this fragment's view.
     */
    internal val viewModel by activityViewModels<AudioResViewModule>()

    private val onFileImport = object : View.OnClickListener {
        override fun onClick(v: View?) {
            importLauncher.launch(arrayOf("audio/*"))
        }
    }

    private val onClickDelete = object : View.OnClickListener {
        @SuppressLint("NotifyDataSetChanged")
        override fun onClick(v: View?) {
            val adapter = audioAdapter ?: return
            val selectedIds = adapter.selectedIds
            if (selectedIds.isEmpty()) return
            val remain = viewModel.localItemsState.value.filterNot { selectedIds.contains(it.id) }
            val removed = viewModel.localItemsState.value.filter { selectedIds.contains(it.id) }
            // The playing item is stopped and set back to DOWNLOADED before removal, so the
            // progress loop does not keep reporting an id that is gone.
            playingId?.let {
                if (selectedIds.contains(it)) {
                    stopPlayback()
                    viewModel.markDownloaded(it)
                }
            }
            val removedAudio = removed.map { item ->
                ResourceItem.AudioItem(
                    path = item.fileLocalPath,
                    name = item.materialName,
                    category = item.categoryName,
                    categoryId = item.categoryId,
                    duration = item.durationMs,
                    id = item.id
                )
            }
            // The home workspace drops them first, which stops their players, as the manager's
            // delete (RemoveAudioItemAction) does. The local list keeps the rest (its collector
            // hands them to the adapter), and the resource library service drops the removed
            // audio items.
            (ActivityTracker.currentActivity as? HomeActivity)?.getWorkspaceView()?.let { workspace ->
                removedAudio.forEach { workspace.deleteWidget(it) }
            }
            viewModel.localItems.value = remain
            viewModel.getResourceService()?.removeResourceItems(ResourceType.AudioType, removedAudio)
            selectedIds.clear()
        }
    }

    private val onClickCheckAll = View.OnClickListener { v->
        val adapter = audioAdapter ?: return@OnClickListener
        // Selects every row unless all are selected already, in which case all are cleared.
        val allIds = adapter.items.map { it.id }
        val selectAll = !adapter.selectedIds.containsAll(allIds)
        KLog.d(TAG, "onClickCheckAll isSelect: $selectAll")
        if (selectAll) adapter.selectedIds.addAll(allIds) else adapter.selectedIds.clear()
        adapter.notifyDataSetChanged()
    }

    private val onClickToggleHeader = View.OnClickListener {
        val binding = _binding ?: return@OnClickListener
        val currentHidden = binding.listHeaderLayout.isGone
        binding.listHeaderLayout.isGone = currentHidden.not()
        val message = "Inspect: onClickToggleHeader => setVisibility(${currentHidden})"
        KLog.i(TAG, message)
    }

    /**
     * A tap on an item whose state is PLAYING stops it; a tap on any other item starts it,
     * replacing whatever was playing.
     */
    private val onItemClick: (Long, AudioState) -> Unit = { id, _ ->
        val position = audioAdapter?.items?.indexOfFirst { it.id == id } ?: -1
        val data = audioAdapter?.items?.getOrNull(position)
        if (data != null) {
            val message = "AudioRes: onItemClick position=$position, data=$data"
            KLog.i(TAG, message)
            if (data.audioState == AudioState.PLAYING) {
                stopPlayback()
                viewModel.markDownloaded(data.id)
            } else {
                try {
                    startPlayback(position, data)
                } catch (e: Exception) {
                    KLog.e(TAG, "startPlayback error: data=$data", e)
                    playingId?.let { viewModel.markDownloaded(it) }
                    stopPlayback()
                }
            }
        }
    }
    /**
     * Created on the first playback, reused while switching tracks, and released and nulled by
     * stopPlayback.
     */
    private var player: MediaPlayer? = null

    /**
     * Polling coroutine started by startProgressUpdates; cancelled in stopPlayback.
     */
    private var progressJob: Job? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentAudioResEditBinding.inflate(inflater, container, false)
        return _binding?.rootLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This must run before stopPlayback, because stopPlayback sets playingId to null and the
        // id would be lost.
        playingId?.let {
            viewModel.markDownloaded(it)
        }
        stopPlayback()
        // Dropping the adapter and binding turns later callbacks, such as the item collector or a
        // completion listener, into no-ops.
        audioAdapter = null
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val useIds = linkedSetOf<Long>()
        // Ids of audio items the resource service reports as currently in use are passed to the
        // adapter; if the service or map is absent, the set stays empty.
        viewModel.getResourceService()?.currentUseItemsMap?.get(ResourceType.AudioType)?.let {
            useIds.addAll(it)
        }
        KLog.d(viewModel.logTag, "getUseSelectId: $useIds")

        // Play taps go to onItemClick; a row tap toggles the row in the adapter's selectedIds,
        // which the delete and select-all actions work on, and puts the audio on the workspace or
        // takes it off (AudioItemClickHandler kind 0); a tap past the limit is only logged.
        audioAdapter = AudioResAdapter(
            0,
            useIds,
            5,
            onItemClick,
            { id, selected ->
                audioAdapter?.let {
                    if (selected) it.selectedIds.add(id) else it.selectedIds.remove(id)
                    it.notifyDataSetChanged()
                    it.items.firstOrNull { item -> item.id == id }?.let { item -> AudioItemClickHandler(this, 0)(item, selected) }
                }
            },
            { id, count -> KLog.i(TAG, "select refused: id=$id, selected=$count") }
        )
        // The bottom bar deletes the selected rows; the select-all row toggles every row.
        _binding?.bottomLayout?.setOnClickListener(onClickDelete)
        view.findViewById<View>(R.id.select_all_layout)?.setOnClickListener(onClickCheckAll)
        _binding?.recyclerView?.let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            recyclerView.adapter = audioAdapter
        }

        _binding?.emptyText?.setOnClickListener {
            KLog.d(TAG, "empty text onClick")
            onFileImport.onClick(null)
        }

        _binding?.titleText?.setOnClickListener {
            KLog.d(TAG, "title text onClick")
            // The title and header both leave this screen by popping the parent fragment's child
            // back stack.
            parentFragment?.childFragmentManager?.popBackStack()
        }

        _binding?.headerLayout?.setOnClickListener {
            KLog.d(TAG, "header text onClick")
            parentFragment?.childFragmentManager?.popBackStack()
        }

        _binding?.summaryText?.setOnClickListener {
            KLog.d(TAG, "summary text onClick")
            onClickToggleHeader.onClick(null)
        }

        _binding?.listHeaderLayout?.setOnClickListener {
            KLog.d(TAG, "listHeaderLayout text onClick")
            onClickToggleHeader.onClick(null)
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.localItemsState.collect { items ->
                val validItems = items.filter { it.isAddedToService }
                val totalCount = items.size
                KLog.i(TAG, "audioList updated: total=$totalCount, added=${validItems.size}")
                _binding?.contentLayout?.isVisible = validItems.isEmpty()
                _binding?.bottomLayout?.isVisible = validItems.isNotEmpty()
                audioAdapter?.updateData(0, validItems)
                // If the item being played has dropped out of the list, playback stops and the
                // item is set back to DOWNLOADED.
                playingId?.let {
                    if (validItems.none { item -> item.id == it }) {
                        KLog.i(TAG, "Playing item $it removed, stop playback")
                        stopPlayback()
                        viewModel.markDownloaded(it)
                    }
                }
            }
        }

        viewModel.queryAudioExistsList()

        viewModel.trimAudioCache()
    }

    private fun startPlayback(position: Int, data: MaterialDataItem) {
        // An existing player is reset and given the new source. The completion listener is set
        // again so that it captures this call's position and data. prepare() is synchronous, which
        // fits because filePath points to a local cached file.
        player?.let {
            if (it.isPlaying) {
                it.stop()
            }
            it.reset()
            it.setDataSource(data.fileLocalPath)
            it.setOnCompletionListener {
                KLog.i(TAG, "Playback completed: data=$data")
                viewModel.updateAudioState(data.id, AudioState.DOWNLOADED)
            }
            it.prepare()
            it.start()
        } ?: kotlin.run {
            player = MediaPlayer().apply {
                setDataSource(data.fileLocalPath)
                setOnCompletionListener {
                    KLog.i(TAG, "Playback completed: data=$data")
                    viewModel.updateAudioState(data.id, AudioState.DOWNLOADED)
                }
                prepare()
                start()
            }
        }
        // This runs after start(), so if an exception is thrown during preparation or start, the
        // adapter and view model are never marked as playing.
        // The adapter draws each row's play state from its item, which updateAudioState sets.
        playingId = data.id
        viewModel.updateAudioState(data.id, AudioState.PLAYING, 0L)

        startProgressUpdates()
        KLog.i(TAG, "AudioResEdit: startPlayback($position, $data)")
    }

    private fun stopPlayback() {
        progressJob?.cancel()
        progressJob = null
        // Release frees the native player, so a fresh one is built on the next playback.
        player?.apply {
            if (isPlaying) {
                stop()
            }
            release()
        }
        player = null
        playingId = null
    }

    private fun startProgressUpdates() {
        // Polls every 200 ms. A 3-second clip gives about 15 updates. The loop ends by itself once
        // the player is gone, playingId is cleared, or playback completes and isPlaying turns
        // false.
        progressJob?.cancel()
        progressJob = lifecycleScope.launch {
            while (isActive) {
                val mediaPlayer = player
                val currentId = playingId
                if (mediaPlayer == null || currentId == null || !mediaPlayer.isPlaying) {
                    break
                }
                val currentPosition = mediaPlayer.currentPosition.toLong()
                val totalDuration = mediaPlayer.duration.toLong()

                viewModel.updateAudioState(
                    id = currentId,
                    state = AudioState.PLAYING,
                    currentPosition = currentPosition
                )
                audioAdapter?.updateProgress(currentId, currentPosition, totalDuration)

                delay(200)
            }
        }
    }

    /**
     * Registered while the fragment is being constructed, as registerForActivityResult requires.
     * The same launcher serves both the import button and the empty text.
     */
    private val importLauncher =
        registerForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
            handleSelectedLocalAudios(uris, requireContext())
        }

    private fun handleSelectedLocalAudios(uris: List<Uri>, context: Context) {
        // Each URI is handled on its own: an exception or a failed copy is logged and that URI is
        // skipped, so one bad file does not stop the rest.
        lifecycleScope.launch {
            val items = mutableListOf<MaterialDataItem>()
            for (uri in uris) {
                try {
                    KLog.i(TAG, "Handle selected local audio: $uri")
                    // The display name comes first from the provider's DISPLAY_NAME column, then
                    // from the URI's last path segment, and finally from "unknown.mp3".
                    val name = context.contentResolver
                        .query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                        ?.use { cursor ->
                            if (cursor.moveToFirst()) {
                                cursor.getString(0)
                            } else {
                                null
                            }
                        } ?: uri.lastPathSegment ?: "unknown.mp3"
                    val filePath = copyAudioToCache(requireContext(), uri, name)
                    if (filePath == null) {
                        KLog.w(TAG, "Load audio failed: $uri")
                        continue
                    }
                    val fileLength = MaterialsUtils.getFileLength(filePath)
                    // Each imported file takes the next id from the shared counter, so ids stay
                    // distinct within the process.
                    val id = MaterialIdGenerator.dynamicDataId.getAndIncrement()
                    // sort holds the import time in whole seconds since the epoch.
                    // categoryId is 0 (local audio) and the state is already DOWNLOADED, because the file is
                    // local.
                    items += MaterialDataItem(
                        id = id,
                        type = ResourceLibraryCategory.AUDIO.value,
                        categoryId = 0L,
                        categoryName = "Local Audio",
                        materialName = name,
                        sort = (System.currentTimeMillis() / 1000L).toInt(),
                        fileLocalPath = filePath,
                        audioState = AudioState.DOWNLOADED,
                        isAddedToService = true
                    )
                    KLog.i(TAG, "Imported local audio to cache: path=$filePath, name=$name")
                } catch (e: Exception) {
                    KLog.e(TAG, "handleSelectedLocalAudio error: uri=$uri", e)
                }
            }

            // A toast is shown, and nothing is appended, when no URI produced an item.
            if (items.isEmpty()) {
                showToast(R.string.home_local_audio_load_failed)
                return@launch
            }

            viewModel.appendAudioItem(*items.toTypedArray())
        }
    }

    private suspend fun copyAudioToCache(
        context: Context,
        uri: Uri,
        fileName: String
    ): String? = withContext(Dispatchers.IO) {
        try {
            // The extension is taken after the last dot, for example "song.wav" gives "wav"; a
            // name with no dot, such as "track", falls back to "mp3".
            val ext = fileName.substringAfterLast('.', "mp3")
            // The cache file name is the MD5 of the URI string, so picking the same URI again
            // reuses the file that is already cached and skips the copy.
            val uriName = MaterialsUtils.md5(uri.toString())
            val dir = AudioMaterialCache.getAudioCacheDir(context)
            val file = File(dir, "${uriName}.$ext")
            if (!file.exists()) {
                try {
                    context.contentResolver.openInputStream(uri)?.use { input ->
                        FileOutputStream(file).use { output ->
                            input.copyTo(output)
                        }
                    }
                } catch (e: Exception) {
                    file.delete()
                    throw e
                }
            }
            file.absolutePath
        } catch (e: Exception) {
            KLog.e(TAG, "copyAudioToCache error: $uri", e)
            null
        }
    }

    companion object {
        private const val TAG = "AudioResEditFragment"
    }
}
