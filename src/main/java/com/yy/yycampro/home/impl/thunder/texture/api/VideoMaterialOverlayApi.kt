/*
 * Keeps a set of video overlays keyed by string id, each mapped to a numeric source id in a
 * backend overlay manager. Every layout, volume or visibility change replaces that id's immutable
 * VideoMaterial snapshot and pushes the new values to the backend. Each overlay is shown either in
 * the stream output or through an attached local preview player, and applyVisibility keeps exactly
 * one of those two paths active. addVideoFromScreen must succeed before the update methods do
 * anything; until then they log and return null. Local preview requests and player attachment may
 * arrive in any order, and a coroutine keeps an attached preview aligned with the shared playback
 * position.
 */
package com.yy.yycampro.home.impl.thunder.texture.api

import com.yy.yycampro.home.impl.thunder.texture.video.VideoCapacityRejectReason
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.PlayerControl
import unnamed.VideoMaterial
import unnamed.VideoMaterialAddResult
import unnamed.DispatchingThunk
import unnamed.VideoOverlayEnvironment
import unnamed.VideoOverlayManagerImpl
import unnamed.VideoMaterialRenderer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * Keeps video materials overlaid on the output, each either rendered into the stream
 * or shown through an attached local preview player.
 */
class VideoMaterialOverlayApi(environment: VideoOverlayEnvironment) : VideoMaterialRenderer {

    val backend = VideoOverlayManagerImpl(environment)
    /**
     * SupervisorJob keeps one failed sync coroutine from cancelling the others.
     * Dispatchers.Main.immediate runs the sync loops on the main thread and starts them without
     * redispatch when launched from it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Period of the preview realignment loop in startPreviewSync, in milliseconds.
     */
    private val previewSyncIntervalMs: Long = 2000L
    val tag = "VideoMaterialOverlayApi"

    private class LogThrottle {
        /**
         * Last log time in epoch milliseconds per throttle key; updateVideoRect uses keys of the
         * form "update_rect_<id>".
         */
        val lastLogTimes = ConcurrentHashMap<String, Long>()
    }

    /**
     * Material id to backend source id. addVideoFromScreen reserves the mapping before the backend
     * accepts the source and drops it again on rejection.
     */
    val sourceIds = ConcurrentHashMap<String, Long>()
    /**
     * Latest snapshot per id. Updates store a copy instead of mutating it, so a returned
     * VideoMaterial stays unchanged.
     */
    val materials = ConcurrentHashMap<String, VideoMaterial>()
    /**
     * Preview players given by attachLocalPreview. A player can be held here before its material
     * exists.
     */
    internal val localPreviews = ConcurrentHashMap<String, PlayerControl>()
    /**
     * Enable requests made before the material was added; addVideoFromScreen consumes and applies
     * them.
     */
    internal val pendingLocalPreview = ConcurrentHashMap<String, Boolean>()
    /**
     * At most one sync coroutine per id, because startPreviewSync cancels the previous one before
     * storing a new one.
     */
    internal val syncJobs = ConcurrentHashMap<String, Job>()
    /**
     * Source ids start at 1 and only count upward, so this instance never hands out the same
     * source id twice.
     */
    private val sourceIdGenerator = AtomicLong(1L)

    private val logThrottle = LogThrottle()
    /**
     * Read by id when a material is created; an id missing from this map gets z-index 0.
     */
    @Volatile var zIndexes: Map<String, Int> = emptyMap()

    fun updateVideoRect(
        id: String,
        left: Float,
        top: Float,
        width: Float,
        height: Float,
        viewWidth: Int,
        viewHeight: Int,
        rotation: Float,
        zIndex: Int?
    ): VideoMaterial? {
        // Also rejects NaN sizes, because every comparison with NaN is false. A rejected call
        // changes no state, so a width of 0 just logs and returns null.
        if (!(width > 0f && height > 0f && viewWidth > 0 && viewHeight > 0)) {
            this.tag.let { tag ->
                KLog.i(
                    tag, "updateVideoRect invalid layout, id=$id rect=($left,$top,${width}x$height) view=${viewWidth}x$viewHeight"
                )
            }
            return null
        }
        // Both maps must hold the id. addVideoFromScreen stores the source id before the material,
        // so an add still in progress reads as not found here.
        val sourceId = sourceIds[id] ?: run { reportMaterialNotFound(id, "updateVideoRect"); return null }
        val current = materials[id] ?: run { reportMaterialNotFound(id, "updateVideoRect"); return null }
        // A null zIndex keeps the current one. Every other layout field is replaced.
        val updated = current.copy(
            left = left,
            top = top,
            boxWidth = width,
            boxHeight = height,
            viewWidth = viewWidth,
            viewHeight = viewHeight,
            zIndex = zIndex ?: current.zIndex,
            rotation = rotation
        )
        // The backend is updated before the snapshot is stored, so if the backend throws,
        // materials still hold the old layout.
        backend.updateLayout(
            sourceId = sourceId,
            left = updated.left,
            top = updated.top,
            width = updated.boxWidth,
            height = updated.boxHeight,
            viewWidth = updated.viewWidth,
            viewHeight = updated.viewHeight,
            rotation = rotation,
            zIndex = updated.zIndex
        )
        materials[id] = updated

        val logKey = "update_rect_$id"
        val msg = "updateVideoRect id=$id sourceId=$sourceId rect=(${updated.left},${updated.top},${updated.boxWidth}x${updated.boxHeight}) view=${updated.viewWidth}x${updated.viewHeight} rotation=$rotation zIndex=${updated.zIndex}"
        val currentTimeMs = System.currentTimeMillis()
        val lastLogTime = logThrottle.lastLogTimes[logKey] ?: 0L
        // Logs at most once per id every 2000 ms, and the default of 0 makes the first call always
        // log. For calls at 1000, 2500 and 3100 ms, the call at 2500 is skipped (1500 ms gap) and
        // the one at 3100 logs (2100 ms gap).
        if (currentTimeMs - lastLogTime >= 2000L) {
            logThrottle.lastLogTimes[logKey] = currentTimeMs
            KLog.i(tag, msg)
        }
        return updated
    }

    override fun updateVideoAlpha(id: String, alpha: Float): VideoMaterial? {
        val sourceId = sourceIds[id] ?: run { reportMaterialNotFound(id, "updateVideoAlpha"); return null }
        val current = materials[id] ?: run { reportMaterialNotFound(id, "updateVideoAlpha"); return null }
        // Alpha is clamped, but visibility comes from the raw value: 1.5 becomes alpha 1.0 and
        // visible, while -0.2 becomes alpha 0.0 and hidden.
        val updated = current.copy(
            alpha = alpha.coerceIn(0f, 1f),
            visible = alpha > 0f
        )
        materials[id] = updated
        applyVisibility(sourceId, updated)
        // In local preview mode the preview player must also pause or resume. In stream mode
        // applyVisibility alone is enough.
        if (updated.localPreview) {
            localPreviews[id]?.setPlayWhenReady(updated.visible)
        }
        KLog.i(tag, "updateVideoAlpha id=$id sourceId=$sourceId alpha=${updated.alpha} visible=${updated.visible} localPreview=${updated.localPreview}")
        return updated
    }

    /** Each material's volume by id. */
    fun materialVolumes(): Map<String, Float> = materials.mapValues { it.value.volume }

    fun setVideoVolume(id: String, volume: Float): VideoMaterial? {
        val sourceId = sourceIds[id] ?: run { reportMaterialNotFound(id, "setVideoVolume"); return null }
        val current = materials[id] ?: run { reportMaterialNotFound(id, "setVideoVolume"); return null }
        val normalizedVolume = volume.coerceIn(0f, 1f)
        val updated = current.copy(volume = normalizedVolume)

        materials[id] = updated
        // Volume goes to both the backend and any attached preview whatever the mode, so switching
        // modes keeps the same level.
        backend.setVolume(sourceId, normalizedVolume)
        localPreviews[id]?.setVolume(normalizedVolume)

        KLog.i(tag, "setVideoVolume id=$id sourceId=$sourceId requested=$volume applied=$normalizedVolume localPreview=${updated.localPreview}")

        return updated
    }

    fun setVideoVisible(id: String, visible: Boolean): VideoMaterial? {
        val sourceId = sourceIds[id] ?: run { reportMaterialNotFound(id, "setVideoVisible"); return null }
        val current = materials[id] ?: run { reportMaterialNotFound(id, "setVideoVisible"); return null }
        val updated = current.copy(visible = visible)
        materials[id] = updated
        applyVisibility(sourceId, updated)
        if (updated.localPreview) {
            localPreviews[id]?.setPlayWhenReady(updated.visible)
        }
        KLog.i(tag, "setVideoVisible id=$id sourceId=$sourceId visible=$visible localPreview=${updated.localPreview}")
        return updated
    }

    fun setLocalPreviewEnabled(id: String, enabled: Boolean): VideoMaterial? {
        val control = localPreviews
        val manager = backend
        val sourceId = sourceIds[id]
        val material = materials[id]
        // With no material yet, enabling only records a pending request for addVideoFromScreen.
        // Disabling drops that request and stops any attached player. Both cases return null.
        if (sourceId == null || material == null) {
            if (enabled) {
                pendingLocalPreview[id] = true
            } else {
                pendingLocalPreview.remove(id)
                control[id]?.let { PlayerControl.rewind(it) }
                control[id]?.setPlayWhenReady(false)
            }
            KLog.i(tag, "setLocalPreviewEnabled pending id=$id enabled=$enabled sourceFound=${sourceId != null} materialFound=${material != null}")
            return null
        }
        val isVisible = material.visible
        val previewControl = control[id]
        if (enabled) {
            // Entering local mode: the stream copy is hidden and the local copy follows the
            // current visibility.
            val updated = material.copy(previewVisible = material.visible, localPreview = true)
            materials[id] = updated

            // The shared position is read before the switch, so the preview starts where the
            // shared source is.
            val sharedPosition = manager.getPosition(sourceId)
            manager.updateLocalVisible(sourceId, isVisible)
            manager.updateStreamVisible(sourceId, false)

            // Without an attached player the material is still switched to local mode.
            // attachLocalPreview later seeks the player and starts the sync loop.
            if (previewControl == null) {
                KLog.i(tag, "setLocalPreviewEnabled skipped: preview not attached, id=$id")
                return updated
            }
            previewControl.setPlayWhenReady(isVisible)
            // The initial seek passes true; the sync loop passes false for its periodic seeks.
            previewControl.seek(sharedPosition, true)
            startPreviewSync(id)
            KLog.i(tag, "setLocalPreviewEnabled enabled id=$id sourceId=$sourceId sharedPosition=$sharedPosition visible=$isVisible")
            return updated
        }
        // The sync loop is stopped first so it cannot seek the preview after it has been rewound.
        cancelSyncJob(id)
        val sharedPosition = manager.getPosition(sourceId)
        previewControl?.let { PlayerControl.rewind(it) }
        previewControl?.setPlayWhenReady(false)

        // Move the shared source to the position the local preview had reached. seekSource clamps
        // a negative position to 0 and moves the shared clock, the player and the source record.
        manager.manager.seekSource(sourceId, sharedPosition)

        // applyVisibility with localPreview false shows the stream copy when visible and hides the
        // local copy.
        val updated = material.copy(previewVisible = material.visible, localPreview = false)
        materials[id] = updated
        applyVisibility(sourceId, updated)
        KLog.i(tag, "setLocalPreviewEnabled disabled id=$id sourceId=$sourceId sharedPosition=$sharedPosition visible=${updated.visible}")
        return updated
    }

    override fun addVideoFromScreen(
        id: String,
        url: String,
        left: Float,
        top: Float,
        width: Float,
        height: Float,
        viewWidth: Int,
        viewHeight: Int,
        rotation: Float,
        allowStreamPlayerOutput: Boolean
    ): VideoMaterialAddResult {
        val request = "addVideoFromScreen request id=$id url=$url rect=($left,$top,${width}x$height) view=${viewWidth}x$viewHeight alpha=null zIndex=null rotation=$rotation allowStreamPlayerOutput=$allowStreamPlayerOutput"
        KLog.i(tag, request)

        // Input checks run before any state is touched: a blank id gives InvalidId, a blank url
        // gives FileUnavailable, and a non-positive or NaN size gives InvalidLayout.
        if (id.isBlank()) {
            KLog.i(tag, "addVideoFromScreen rejected: blank id url=$url")
            return VideoMaterialAddResult(
                video = null,
                reason = VideoMaterialRejectReason.InvalidId,
                message = null
            )
        }
        if (url.isBlank()) {
            KLog.i(tag, "addVideoFromScreen rejected: blank url id=$id")
            return VideoMaterialAddResult(
                video = null,
                reason = VideoMaterialRejectReason.FileUnavailable,
                message = null
            )
        }
        if (!(width > 0f && height > 0f && viewWidth > 0 && viewHeight > 0)) {
            val msg = "addVideoFromScreen rejected: invalid layout id=$id rect=($left,$top,${width}x$height) view=${viewWidth}x$viewHeight"
            KLog.i(tag, msg)
            return VideoMaterialAddResult(
                video = null,
                reason = VideoMaterialRejectReason.InvalidLayout,
                message = null
            )
        }

        return try {
            // Adding an id again reuses its source id. A new id takes the next counter value, so
            // the first two distinct ids get 1 and 2.
            val sourceId = sourceIds.getOrPut(id) {
                sourceIdGenerator.getAndIncrement()
            }

            val registerResult = backend.registerVideo(sourceId, url, allowStreamPlayerOutput)
            // A rejected source loses its mapping, so the next add for that id draws a fresh
            // source id.
            if (!registerResult.allowed) {
                sourceIds.remove(id)
                val rejectReason = registerResult.reason
                KLog.i(tag, "addVideoFromScreen rejected by backend id=$id sourceId=$sourceId reason=$rejectReason")
                return VideoMaterialAddResult(
                    video = null,
                    reason = when (registerResult.reason) {
                        // Backend reasons map one to one, except a missing reason and
                        // DecoderCreateFailed, which both become InternalError.
                        null -> VideoMaterialRejectReason.InternalError
                        VideoCapacityRejectReason.TooManySources -> VideoMaterialRejectReason.TooManySources
                        VideoCapacityRejectReason.ResolutionTooHigh -> VideoMaterialRejectReason.ResolutionTooHigh
                        VideoCapacityRejectReason.FpsTooHigh -> VideoMaterialRejectReason.FpsTooHigh
                        VideoCapacityRejectReason.UnsupportedCodec -> VideoMaterialRejectReason.UnsupportedCodec
                        VideoCapacityRejectReason.DeviceCapacityInsufficient -> VideoMaterialRejectReason.DeviceCapacityInsufficient
                        VideoCapacityRejectReason.StreamPerformanceRisk -> VideoMaterialRejectReason.StreamPerformanceRisk
                        VideoCapacityRejectReason.FileUnavailable -> VideoMaterialRejectReason.FileUnavailable
                        VideoCapacityRejectReason.DecoderCreateFailed -> VideoMaterialRejectReason.InternalError
                    },
                    message = null
                )
            }

            backend.bindLayer(sourceId, id)
            // Metadata is read from the manager's source record after binding. If the record has
            // none, the add fails with a text reason.
            val meta = backend.manager.sources[sourceId]?.meta
                ?: run {
                    discardFailedAdd(id)
                    return VideoMaterialAddResult(
                        video = null,
                        reason = VideoMaterialRejectReason.InternalError,
                        message = "video meta unavailable"
                    )
                }
            // The clamp of 1 always yields alpha 1, so a new material always starts visible, in
            // stream mode, with volume 0.
            val normalizedAlpha = 1f.coerceIn(0f, 1f)
            val isVisible = normalizedAlpha > 0f
            val zIndex = zIndexes[id] ?: 0
            val created = VideoMaterial(
                id = id,
                url = url,
                width = meta.width,
                height = meta.height,
                durationMs = meta.durationMs,
                fps = meta.fps,
                left = left,
                top = top,
                boxWidth = width,
                boxHeight = height,
                viewWidth = viewWidth,
                viewHeight = viewHeight,
                alpha = normalizedAlpha,
                visible = isVisible,
                zIndex = zIndex,
                rotation = rotation,
                previewVisible = isVisible,
                localPreview = false,
                volume = 0f
            )
            // The backend is muted to match the volume of 0 in the new material.
            backend.setVolume(sourceId, 0f)
            backend.updateLayout(
                sourceId = sourceId,
                left = created.left,
                top = created.top,
                width = created.boxWidth,
                height = created.boxHeight,
                viewWidth = created.viewWidth,
                viewHeight = created.viewHeight,
                rotation = created.rotation,
                zIndex = created.zIndex
            )
            // The material is stored before the pending request is handled, because
            // setLocalPreviewEnabled needs both the source id and the material. If that call
            // returns null, the result falls back to the stream-mode material.
            applyVisibility(sourceId, created)
            materials[id] = created
            val finalMaterial = if (pendingLocalPreview.remove(id) == true) {
                setLocalPreviewEnabled(id = id, enabled = true) ?: created
            } else {
                created
            }
            val metaMsg = "${meta.width}x${meta.height}@${meta.fps} duration=${meta.durationMs}ms"
            val msg = "addVideoFromScreen success id=$id sourceId=$sourceId meta=$metaMsg visible=$isVisible zIndex=${created.zIndex} localPreview=${finalMaterial.localPreview}"
            KLog.i(tag, msg)
            VideoMaterialAddResult(
                video = finalMaterial,
                reason = null,
                message = null
            )
        } catch (e: Throwable) {
            KLog.e(tag, "addVideoFromScreen failed, id=$id url=$url", e)
            discardFailedAdd(id)
            VideoMaterialAddResult(
                video = null,
                reason = VideoMaterialRejectReason.InternalError,
                message = e.message
            )
        }
    }

    override fun removeVideo(id: String) {
        // The pending request is cleared even for an id that was never added; that case then
        // returns with nothing else to release.
        pendingLocalPreview.remove(id)
        val sourceId = sourceIds.remove(id) ?: return
        cancelSyncJob(id)
        // The preview player is rewound and forgotten, but it is not released here.
        localPreviews.remove(id)?.let { PlayerControl.rewind(it) }
        materials.remove(id)

        // The manager drops the source (its generation bumped), releases the player and clears the
        // clock, surface owner and mixer audio; capacity is computed from the remaining sources.
        val removed = backend.manager.removeSource(sourceId)
        KLog.i(tag, "removeVideo id=$id sourceId=$sourceId existed=${removed != null}")
    }

    /**
     * Removes every video material (stopping their players through removeVideo), drops pending
     * preview requests and cancels the sync coroutines. Used when the facade is torn down.
     */
    fun release() {
        DispatchingThunk(this, 20).invoke()
        scope.cancel()
        KLog.i(tag, "release")
    }

    fun attachLocalPreview(id: String, control: PlayerControl?): VideoMaterial? {
        // Any running sync loop is stopped first, because it captured the previous player.
        cancelSyncJob(id)
        // A null control detaches the player and also drops a pending enable request. A non-null
        // control replaces the old one without rewinding it.
        if (control == null) {
            localPreviews.remove(id)
            pendingLocalPreview.remove(id)
        } else {
            localPreviews[id] = control
        }

        KLog.i(tag, "attachLocalPreview id=$id attached=${control != null}")

        // Attaching before the material exists only stores the player; it is set up later, when
        // setLocalPreviewEnabled or addVideoFromScreen runs.
        val material = materials[id] ?: return null
        if (control != null) {
            // The player gets the material's volume. In local mode it also follows visibility,
            // seeks to the shared position and gets a sync loop.
            control.setVolume(material.volume)
            if (material.localPreview) {
                sourceIds[id]?.let { sourceId ->
                    val sharedPosition = backend.getPosition(sourceId)
                    control.setPlayWhenReady(material.visible)
                    control.seek(sharedPosition, true)
                    startPreviewSync(id)
                }
            }
        }
        return material
    }

    /**
     * Exactly one of the local and stream outputs can be shown at a time, and both are hidden when
     * the material is invisible.
     */
    private fun applyVisibility(sourceId: Long, material: VideoMaterial) {
        val isVisible = material.visible
        val isLocalPreview = material.localPreview
        if (isLocalPreview) {
            // 使用本地播放器显示
            backend.updateLocalVisible(sourceId, isVisible)
            backend.updateStreamVisible(sourceId, false)
        } else {
            // 使用流输出显示
            backend.updateLocalVisible(sourceId, false)
            backend.updateStreamVisible(sourceId, isVisible)
        }
        KLog.i(tag, "applyVisibility id=${material.id} sourceId=$sourceId visible=$isVisible localPreview=$isLocalPreview")
    }

    private fun reportMaterialNotFound(id: String, action: String) {
        KLog.i(tag, "$action failed: video material not found, id=$id")
    }

    private fun cancelSyncJob(id: String) {
        syncJobs.remove(id)?.cancel()
    }

    private fun discardFailedAdd(id: String) {
        cancelSyncJob(id)
        materials.remove(id)
        sourceIds.remove(id)?.let { backend.manager.removeSource(it) }
    }

    /**
     * Needs both a source id and an attached player; without either, no loop starts. Any existing
     * loop for the id is replaced.
     */
    private fun startPreviewSync(id: String) {
        if (previewSyncIntervalMs <= 0L || previewSyncIntervalMs == Long.MAX_VALUE) return
        val sourceId = sourceIds[id] ?: return
        val control = localPreviews[id] ?: return
        cancelSyncJob(id)
        // The loop runs until cancelled through cancelSyncJob. The delay comes first, so the first
        // realignment happens one interval after start.
        val job = scope.launch {
            // Periodically realign the local preview with the shared source position
            while (true) {
                delay(previewSyncIntervalMs)
                control.seek(backend.getPosition(sourceId), false)
            }
        }
        syncJobs[id] = job
    }
}
