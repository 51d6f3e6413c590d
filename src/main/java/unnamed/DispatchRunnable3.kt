/*
 * Packs five captured values into one Runnable. When it runs, it casts them to the types the
 * branch chosen by kind expects and then does that branch's work. Branches 0, 2, 3, 4 and 6 do
 * their work inline: replacing a pending host configuration update, starting an update check, and
 * pushing text and color parameters into text-sticker filters. The other branches pass the five
 * values unchanged to static helpers. Every cast throws ClassCastException if the kind and the
 * argument types disagree, so whoever builds an instance must pair them correctly.
 */
package unnamed

import android.app.Activity
import android.media.AudioTrack
import android.os.Handler

import androidx.media3.common.util.ConditionVariable
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.DefaultAudioSink

import com.orangefilterpub.OrangeFilter
import com.yy.pushsvc.base.PushTaskCondition
import com.yy.pushsvc.base.PushThreadPool
import com.yy.yycampro.person.main.appupdate.AppUpdateManager
import com.yy.yycampro.person.main.appupdate.UpgradeStrategy

import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ScheduledFuture

import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.render.MultiTextStickerRenderImplV2

/** Runs one of several deferred tasks, selected by [kind], with the captured arguments. */
internal class DispatchRunnable3(
    val receiver: Any?,
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val updater = receiver as HostConfigUpdater
                val firstAction = first as () -> Unit
                val secondAction = second as () -> Unit
                val thirdAction = third as () -> Unit
                val future = fourth as CompletableFuture<Any?>
                // prepareForUpdate runs before any future is touched. The three outstanding
                // requests are then all failed with one shared CancellationException, so each of
                // their waiters sees the same cause.
                updater.prepareForUpdate()
                val cancellation = CancellationException("\u5bbf\u4e3b\u914d\u7f6e\u5df2\u88ab\u66f4\u65b0\u8bf7\u6c42\u53d6\u4ee3")
                updater.pendingUpdate?.future?.completeExceptionally(cancellation)
                updater.inFlightRequest?.future?.completeExceptionally(cancellation)
                updater.queuedRequest?.future?.completeExceptionally(cancellation)
                // Only queuedRequest is cleared. inFlightRequest stays set after its future is
                // failed, and pendingUpdate is overwritten on the next line.
                updater.queuedRequest = null
                updater.pendingUpdate = HostConfigUpdater.PendingRequest(firstAction, secondAction, thirdAction, future)
                // processPending runs only after the new PendingRequest is stored, so it sees the
                // new request rather than the cancelled one.
                updater.processPending()
            }

            1 -> DefaultAudioSink.a(
                receiver as AudioTrack,
                first as AudioSink.Listener?,
                second as Handler?,
                third as AudioSink.AudioTrackConfig,
                fourth as ConditionVariable
            )

            2 -> {
                val manager = receiver as AppUpdateManager
                val name = first as String
                val activity = second as Activity
                val type = third as UpgradeStrategy.CheckUpdateType
                val source = fourth as UpgradeStrategy.CheckSource
                // The check type is passed as its value field, not as the enum itself.
                manager.checkUpdate(name, activity, type.value, source)
            }

            3 -> {
                val render = receiver as MultiTextStickerRenderImpl
                val info = first as EffectInfo
                val texts = second as Array<String>
                val colors = third as Array<String>
                val outlineColors = fourth as Array<String>
                // A null index means no custom filter was found; then no parameter is set and only
                // an error is logged.
                val filterIndex = MultiTextStickerRenderImpl.findCustomFilterIndex(info)
                if (filterIndex != null) {
                    // A single text uses the plain parameter names, several texts get numbered ones.
                    val single = texts.size == 1
                    texts.forEachIndexed { index, text ->
                        val number = index + 1
                        render.setFilterStringParam(filterIndex, if (single) "Text" else "Text$number", text, null)
                        // Missing color or outline entries are skipped, so the color arrays may be
                        // shorter than texts.
                        val color = colors.getOrNull(index)
                        if (color != null) {
                            render.setFilterColorParam(filterIndex, if (single) "Color" else "Color$number", color, null)
                        }
                        val outlineColor = outlineColors.getOrNull(index)
                        if (outlineColor != null) {
                            render.setFilterColorParam(
                                filterIndex,
                                if (single) "OutlineColor" else "OutlineColor$number",
                                outlineColor,
                                null
                            )
                        }
                    }
                } else {
                    AppLog.Logger.error(render.logTag(), "updateMultiTextSticker: ignore, not found custom filter")
                }
            }

            4 -> {
                val render = receiver as MultiTextStickerRenderImplV2
                val info = first as EffectInfo
                val texts = second as Array<String>
                val colors = third as Array<String>
                val outlineColors = fourth as Array<String>
                val effectRenderer = render.effectRenderer
                // Without a cached effect for the path, filterIndices stays null and the update is
                // dropped with a log entry. With an effect but no TrackTextFilter, filterIndices
                // is an empty list, so the transform and the caches are still reset.
                val effect = EffectCache.getEffect(info.effectPath)
                val filterIndices = if (effect == null) {
                    null
                } else {
                    val indices = ArrayList<Int>()
                    // Indices keep the order of info.filterList, and the n-th matching filter
                    // receives the n-th text.
                    for (filter in info.filterList) {
                        if (OrangeFilter.getFilterSubType(effect, filter.filterIndex) == "TrackTextFilter") {
                            indices.add(filter.filterIndex)
                        }
                    }
                    indices
                }
                if (filterIndices == null) {
                    AppLog.Logger.error(render.logTag(), "updateMultiTextSticker: ignore, not found custom filter")
                } else {
                    val size = effectRenderer.outputSize()
                    // Entries 0 and 5 are set to the ratio of surface size to output size on each
                    // axis. For example, a surface width of 1080 over an output width of 540 gives
                    // 2.0. The other entries keep their previous values.
                    render.transformMatrix()[0] = render.surfaceWidth.toFloat() / size[0]
                    render.transformMatrix()[5] = render.surfaceHeight.toFloat() / size[1]
                    effectRenderer.updateTransform(info, render.transformMatrix())
                    // All three parameter caches are emptied before refilling, so afterwards they
                    // hold only what this call applied.
                    render.textParams().clear()
                    render.lazyColorParams.value.clear()
                    render.lazyOutlineParams.value.clear()
                    filterIndices.forEachIndexed { index, filterIndex ->
                        if (index < texts.size) {
                            val text = texts.getOrNull(index) ?: ""
                            val color = colors.getOrNull(index) ?: ""
                            // A missing color becomes an empty string. The empty string is still
                            // sent to the filter, but since it lacks a leading #, it is not
                            // recorded in textParams.
                            val outlineColor = outlineColors.getOrNull(index) ?: ""
                            AppLog.Logger.info(
                                "MultiTextStickerRenderImplV2",
                                "updateMultiTextSticker: filterIndex=$filterIndex, [$text, $color, $outlineColor]"
                            )
                            render.setFilterStringParam(filterIndex, "Text", text, null)
                            render.setFilterColorParam(filterIndex, "Color", color, null)
                            render.setFilterColorParam(filterIndex, "OutlineColor", outlineColor, null)
                            render.textParams().add(FilterParam(filterIndex, "Text", stringValue = text))
                            if (color.startsWith("#")) {
                                render.textParams().add(FilterParam(filterIndex, "Color", colorValue = color))
                            }
                            if (outlineColor.startsWith("#")) {
                                render.textParams().add(FilterParam(filterIndex, "OutlineColor", colorValue = outlineColor))
                            }
                        }
                    }
                }
            }

            5 -> PushThreadPool.runScheduledTask(
                receiver as PushThreadPool,
                first as Callable<*>,
                second as PushTaskCondition,
                third as Array<ScheduledFuture<*>?>,
                fourth as String
            )

            6 -> {
                val render = receiver as TextStickerRender
                val info = first as EffectInfo
                val text = second as String
                val color = third as String
                val outlineColor = fourth as String
                val effect = EffectCache.getEffect(info.effectPath)
                // Only the first TrackTextFilter in filterList is updated, whereas branch 4
                // updates every match.
                val filterIndex = if (effect != null) {
                    info.filterList.firstOrNull {
                        OrangeFilter.getFilterSubType(effect, it.filterIndex) == "TrackTextFilter"
                    }?.filterIndex
                } else {
                    null
                }
                // Text is always applied and stored. Colors are applied only when they start with
                // #, so a color without # leaves the previous colorParam or outlineColorParam in
                // place.
                if (filterIndex != null) {
                    render.effectRenderer.updateTransform(info, render.transformMatrix)
                    render.setFilterStringParam(filterIndex, "Text", text, null)
                    render.textParam = FilterParam(filterIndex, "Text", stringValue = text)
                    if (color.startsWith("#")) {
                        render.setFilterColorParam(filterIndex, "Color", color, null)
                        render.colorParam = FilterParam(filterIndex, "Color", colorValue = color)
                    }
                    if (outlineColor.startsWith("#")) {
                        render.setFilterColorParam(filterIndex, "OutlineColor", outlineColor, null)
                        render.outlineColorParam = FilterParam(filterIndex, "OutlineColor", colorValue = outlineColor)
                    }
                } else {
                    AppLog.Logger.error(render.logTag(), "updateTextSticker: ignore, not found custom filter")
                }
            }

            // The VideoCapture case belongs to CameraX's own pipeline, which runs it itself.
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
