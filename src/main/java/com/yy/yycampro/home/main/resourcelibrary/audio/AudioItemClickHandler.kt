/*
 * Routes a two-argument click callback to one of two audio screens, chosen by kind. Kind 0 reads
 * an item and a select flag from AudioResEditFragment. It adds or removes the matching audio on
 * the current HomeActivity workspace, then selects or unselects the item in the resource service.
 * Other kinds take an item id and state from AudioResRemoteFragment's adapter and download, play, stop or
 * await the item by its audioState. They share pendingPlayKey and playingId with that fragment.
 */
package com.yy.yycampro.home.main.resourcelibrary.audio

import androidx.fragment.app.Fragment

import com.yy.yycampro.baselib.api.home.resourcelibrary.IResourceLibraryService
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceType
import com.yy.yycampro.home.main.HomeActivity
import com.yy.yycampro.home.main.resourcelibrary.workspace.WorkspaceView

import tv.athena.klog.api.KLog

import unnamed.TextUtils2
import unnamed.ActivityTracker
import unnamed.LogUtil

internal class AudioItemClickHandler(
        val fragment: Fragment,
        val kind: Int
) : Function2<Any?, Any?, Unit> {
	/**
	 * Each cast throws ClassCastException if the fragment or arguments don't match the kind given
	 * at construction.
	 */
	override fun invoke(p1: Any?, p2: Any?) {
		when (kind) {
			0 -> {
				val fragment = fragment as AudioResEditFragment
				val item = p1 as MaterialDataItem
				val willSelect = p2 as Boolean

				KLog.i("AudioResEditFragment", "onSelected: ${item.materialName}, willSelect=$willSelect")

				// Update workspace widget
				val activity = ActivityTracker.currentActivity as? com.yy.yycampro.home.main.HomeActivity
				// With no current HomeActivity or workspace, this step is skipped, but the service
				// selection below still runs.
				activity?.workspaceView?.let { workspace ->
					val audioItem = fragment.viewModel.findAudioItemById(item.id)
					// Items the view model cannot find by id leave the workspace unchanged.
					if (audioItem != null) {
						if (willSelect) {
							workspace.addResourceItem(audioItem)
						} else {
							workspace.deleteWidget(audioItem)
						}
					}
				}

				// Update resource service state
				if (willSelect) {
					fragment.viewModel.getResourceService()?.selectItem(
						com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceType.AudioType,
						item.id
					)

					// 刷新 usedTime 以反映选中
					fragment.viewModel.refreshAudioUsedTime(item.fileLocalPath)
				} else {
					fragment.viewModel.getResourceService()?.unselectItem(
						com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceType.AudioType,
						item.id
					)
				}
			}
			else -> {
				val fragment = fragment as AudioResRemoteFragment
				// The adapter reports the tapped row's id and state, so the row's item is found by id.
				val item = fragment.adapter?.items?.firstOrNull { it.id == p1 as Long } ?: return

				// Only one item plays at a time, so starting a new preview stops the playing one
				// and returns it to DOWNLOADED.
				when (item.audioState) {
					AudioState.NOT_DOWNLOADED -> {
						KLog.i(AudioResRemoteFragment.TAG, "Start download for preview: ${item.materialName}")
						// Remember the item to play once its download finishes
						fragment.pendingPlayKey = AudioResRemoteFragment.itemKey(item)

						// 如果当前还有其他项在 PLAYING，立即更新为 DOWNLOADED
						fragment.playingId?.let { id ->
							fragment.stopPlayback()
							fragment.viewModel.markDownloaded(id)
						}

						// Trigger download via ViewModel
						if (item.audioState != AudioState.DOWNLOADING) {
							fragment.viewModel.downloadAudio(item)
						}
					}
					// A downloaded item plays straight from its local path.
					AudioState.DOWNLOADED -> {
						TextUtils2.logInfo("Play audio: ", item.materialName, ", path=", item.fileLocalPath, AudioResRemoteFragment.TAG)
						// Clear pending key because clicked item is playable directly.
						fragment.pendingPlayKey = null
						// Play local audio
						fragment.playLocalAudio(item)
					}
					AudioState.PLAYING -> {
						LogUtil.logInfo("Stop audio: ", item.materialName, AudioResRemoteFragment.TAG)
						fragment.pendingPlayKey = null
						val id = item.id
						fragment.stopPlayback()
						fragment.viewModel.markDownloaded(id)
					}
					// No new download is requested here; the pending key lets the item play once
					// the running download finishes.
					AudioState.DOWNLOADING -> {
						KLog.i(AudioResRemoteFragment.TAG, "Wait downloading for preview: ${item.materialName}")
						// Remember the item to play once its download finishes
						fragment.pendingPlayKey = AudioResRemoteFragment.itemKey(item)

						// 如果当前还有其他项在 PLAYING，先停止并恢复为 DOWNLOADED
						fragment.playingId?.let { id ->
							fragment.stopPlayback()
							fragment.viewModel.markDownloaded(id)
						}
					}
				}
			}
		}
	}
}
