/*
 * Routes two-argument callbacks to one of many small handlers chosen by kind. Each branch casts
 * the captured target and both arguments to the types it expects, then acts on them. The branches
 * are independent of each other: indicator toggles and text fills, selection maps, camera and
 * preview state updates under locks, touch-point mapping, error collection, retry delays, header
 * writing and delayed GL posting. Most branches return Unit. The touch mapping returns a
 * coordinate Pair, the retry branch a delay in milliseconds, the stop-preview branch a future, and
 * the fallback branch a DelayedAction. A target or argument that does not match a branch's casts
 * throws ClassCastException.
 */
package unnamed

import android.content.res.TypedArray
import android.view.View

import com.yy.yycampro.camera.api.CameraPreviewScaleMode
import com.yy.yycampro.camera.impl.capture.CameraSession
import com.yy.yycampro.camera.impl.capture.PreviewWindow
import com.yy.yycampro.camera.integration.CameraIntegrationError
import com.yy.yycampro.camera.integration.FrameworkSnapshot
import com.yy.yycampro.home.databinding.FragmentRtmpSettingBinding
import com.yy.yycampro.home.impl.camera.CameraFrameworkSession
import com.yy.yycampro.home.impl.camera.LegacyThunderCameraAdapter
import com.yy.yycampro.home.impl.thunder.ThunderImpl
import com.yy.yycampro.home.main.HomeViewModel
import com.yy.yycampro.home.main.resourcelibrary.audio.AudioResRemoteFragment
import com.yy.yycampro.home.main.resourcelibrary.audio.MaterialDataItem
import com.yy.yycampro.home.main.resourcelibrary.official.OfficialMaterialFragment
import com.yy.yycampro.home.main.ui.startway.rtmp.data.PublishProtocol
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.NewRtmpLiveFragment
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.NewRtmpTargetEditDialog
import com.yy.yycampro.person.main.person.AboutActivity
import com.yy.yycampro.person.main.person.PersonActivity
import com.yy.yycampro.video.adapter.thunder.ThunderVideoFrameAdapter
import com.yy.yycampro.video.pipeline.VideoGlPipeline

import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutorService
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.TimeUnit

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.flow.internal.SafeCollector
import kotlinx.coroutines.flow.update

import tv.athena.klog.api.KLog

/**
 * kind is fixed at construction, so an instance always runs the same branch. Any kind outside 0 to
 * 23, including negative values, falls to the final GL posting branch.
 */
class CallbackDispatcher3(val target: Any?, val kind: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> {
                val activity = target as AboutActivity
                val visible = p1 as Boolean
                // The string argument is only type-checked by the cast and is otherwise unused;
                // only the boolean decides visibility.
                p2 as String
                if (visible) {
                    activity.binding.indicator.visibility = View.VISIBLE
                } else {
                    // GONE rather than INVISIBLE also frees the indicator's layout space while
                    // hidden.
                    activity.binding.indicator.visibility = View.GONE
                }
                return Unit
            }
            1 -> {
                val fragment = target as AudioResRemoteFragment
                val item = p1 as MaterialDataItem
                val willSelect = p2 as Boolean
                KLog.i(fragment.TAG, "onSelectionChanged: ${item.materialName}, willSelect=$willSelect, state=${item.audioState}")
                // Keying by itemKey means selecting the same item twice keeps one entry, and
                // removing an unselected key changes nothing; the count is refreshed either way.
                if (willSelect) fragment.selectedItems[AudioResRemoteFragment.itemKey(item)] = item
                else fragment.selectedItems.remove(AudioResRemoteFragment.itemKey(item))
                fragment.updateSelectedCount()
                return Unit
            }
            2 -> {
                val session = target as CameraFrameworkSession
                val error = p2 as Throwable?
                synchronized(session.lock) {
                    if (!session.closed.get()) {
                        // A null error means READY with the renderer enabled. beautyReady also
                        // needs the backend to have no recorded failure. A null error keeps the
                        // previous lastError instead of clearing it.
                        session.snapshot = session.snapshot.copy(
                            state = if (error == null) FrameworkSnapshot.State.READY else FrameworkSnapshot.State.FAILED,
                            baseReady = error == null,
                            beautyReady = error == null && session.backend.lastFailure == null,
                            lastError = error?.let {
                                CameraIntegrationError(
                                    CameraIntegrationError.Code.PIPELINE_ERROR,
                                    it.message,
                                    it
                                )
                            } ?: session.snapshot.lastError
                        )
                        session.sessionState = session.sessionState.copy(
                            rendererEnabled = error == null
                        )
                    }
                }
                return Unit
            }
            3 -> {
                // Maps a normalized touch point on the preview view (0 to 1 on each axis) into
                // normalized coordinates of the camera stream. It undoes mirroring, then crop or
                // letterbox scaling, then rotation.
                val session = target as CameraSession
                var norX = p1 as Float
                var norY = p2 as Float
                val snapshot = session.previewHolder.snapshot
                // The surface size is preferred; a zero or negative surface dimension falls back
                // to the view size.
                val previewWidth = snapshot.surfaceViewWidth.takeIf { it > 0 } ?: snapshot.viewWidth
                val previewHeight = snapshot.surfaceViewHeight.takeIf { it > 0 } ?: snapshot.viewHeight
                val previewRotation = session.currentRotation()
                val displayRotation = OrientationMath.computeDisplayRotation(session.sensorSize.orientation, snapshot.displayRotationDegrees)
                // The double modulo maps negative sums into 0 to 359; for example, -90 becomes
                // 270.
                val totalRotation = ((previewRotation + displayRotation) % 360 + 360) % 360
                if (session.mirrored) {
                    // Mirroring is undone first because the scale math below works in unmirrored
                    // view space.
                    norX = 1f - norX
                }

                val rotation: Int = ((totalRotation % 360) + 360) % 360
                val overrideSize = session.overrideSize
                val streamWidth: Int = overrideSize?.width ?: session.sensorSize.width
                val streamHeight: Int = overrideSize?.height ?: session.sensorSize.height
                // At 90 or 270 degrees the stream appears transposed on screen, so width and
                // height swap; a 1920x1080 stream becomes 1080x1920, an aspect of 0.5625.
                val sourceWidth: Int = if (rotation == 90 || rotation == 270) streamHeight else streamWidth
                val sourceHeight: Int = if (rotation == 90 || rotation == 270) streamWidth else streamHeight
                // If any dimension is zero, scaling is skipped and the point is only clamped and
                // rotated.
                if (sourceWidth > 0 && sourceHeight > 0 && previewWidth > 0 && previewHeight > 0) {
                    val sourceAspect: Float = sourceWidth.toFloat() / sourceHeight.toFloat()
                    val viewAspect: Float = previewWidth.toFloat() / previewHeight.toFloat()
                    when (snapshot.scaleMode) {
                        CameraPreviewScaleMode.CENTER_CROP -> {
                            // CROP: scaled to fill, with overflow in one dimension
                            if (sourceAspect > viewAspect) {
                                // Source is wider, crop horizontally
                                val scaleRatio: Float = viewAspect / sourceAspect
                                val offsetX: Float = (1.0f - scaleRatio) / 2f
                                // Example: sourceAspect 2.0 and viewAspect 1.0 give scaleRatio 0.5
                                // and offsetX 0.25, so x 0 maps to 0.25 and x 0.5 stays 0.5,
                                // because only the middle half of the stream is visible.
                                norX = norX * scaleRatio + offsetX
                            } else {
                                // Source is taller, crop vertically
                                val scaleRatio: Float = sourceAspect / viewAspect
                                val offsetY: Float = (1.0f - scaleRatio) / 2f
                                norY = norY * scaleRatio + offsetY
                            }
                        }
                        CameraPreviewScaleMode.FIT_CENTER -> {
                            // INSIDE: scaled to fit, with letterbox padding
                            val (uncoverX, uncoverY) = if (sourceAspect > viewAspect) {
                                // Source is wider, fit to width and pad vertically
                                val scaleRatio: Float = viewAspect / sourceAspect
                                val paddingY: Float = (1.0f - scaleRatio) / 2f
                                // Example: with the same 2.0 and 1.0 aspects, paddingY is 0.25, so
                                // y 0.25 maps to 0 and y 0.5 stays 0.5. Points inside the padding
                                // fall outside 0 to 1 and are clamped below.
                                Pair(norX, (norY - paddingY) / scaleRatio)
                            } else {
                                // Source is taller, fit to height and pad horizontally
                                val scaleRatio: Float = sourceAspect / viewAspect
                                val paddingX: Float = (1.0f - scaleRatio) / 2f
                                Pair((norX - paddingX) / scaleRatio, norY)
                            }
                            norX = uncoverX
                            norY = uncoverY
                        }
                        CameraPreviewScaleMode.STRETCH, CameraPreviewScaleMode.CENTER -> {}
                    }
                }
                val clampedX: Float = norX.coerceIn(0f, 1f)
                val clampedY: Float = norY.coerceIn(0f, 1f)
                return when (rotation) {
                    // Example: at 90 degrees, the point (0.2, 0.3) becomes (0.7, 0.2).
                    90 -> Pair(1.0f - clampedY, clampedX)
                    180 -> Pair(1.0f - clampedX, 1.0f - clampedY)
                    270 -> Pair(clampedY, 1.0f - clampedX)
                    else -> Pair(clampedX, clampedY)
                }
            }
            4 -> {
                // Closes the captured resource; the return value is Unit after closing.
                val t = target as AutoCloseable
                when (t) {
                    is AutoCloseable -> t.close()
                    is ExecutorService -> {
                        if (t !== ForkJoinPool.commonPool()) {
                            var terminated = t.isTerminated
                            if (!terminated) {
                                t.shutdown()
                                var interrupted = false
                                while (!terminated) {
                                    try {
                                        terminated = t.awaitTermination(1, TimeUnit.DAYS)
                                    } catch (e: InterruptedException) {
                                        if (!interrupted) {
                                            t.shutdownNow()
                                            interrupted = true
                                        }
                                    }
                                }
                                if (interrupted) Thread.currentThread().interrupt()
                            }
                        }
                    }
                    is TypedArray -> t.recycle()
                    else -> {
                        CloseErrors.unsupportedType()
                        return null
                    }
                }
                return Unit
            }
            5 -> {
                val callback = target as LambdaDispatcher
                // A null first argument is ignored, so the callback never receives null.
                if (p1 != null) callback.invoke(p1)
                return Unit
            }
            6 -> {
                // Accumulates every non-null completion error into the shared list; the first
                // argument is ignored.
                val errors = target as ArrayList<Throwable>
                val error = p2 as Throwable?
                if (error != null) {
                    errors.add(error)
                }
                return Unit
            }
            7 -> {
                val holder = target as PreviewWindow
                val destroyError = p2 as Throwable?
                if (destroyError == null) {
                    synchronized(holder.lock) {
                        holder.attached = true
                        if (holder.leaseCount == 0 && !holder.released) {
                            holder.released = true
                            holder.onRelease(holder.surface)
                        }
                    }
                }
                return Unit
            }
            8 -> {
                val scheduler = target as TrackScheduler
                val reason = p2 as Throwable?
                if (reason != null) scheduler.stateFlow.update {
                    it.copy(
                        lastError = reason.cause?.message ?: reason.message
                    )
                }

                return Unit
            }
            9 -> {
                val viewModel = target as HomeViewModel
                val owner = p1 as Long
                val ok = p2 as Boolean
                val thunderApi = viewModel.thunderApi
                // Without a thunder API, a future already completed with -2 stands in for the stop
                // result, so the completion action still runs.
                val future = thunderApi?.stopPreviewForOwner(owner, ok) ?: CompletableFuture.completedFuture(-2)
                val finishAction = StopPreviewCompletion(ok, owner)

                // whenComplete returns a new future, so anyone waiting on the result sees it
                // complete only after StopPreviewCompletion has run.
                return future.whenComplete { result, error -> finishAction.invoke(result, error) }
            }
            10 -> {
                val delayMs = target as LambdaDispatcher2
                val response = p1 as RetryContext
                val attempt = p2 as Int

                // Retry-After is read as whole seconds and converted to milliseconds. A
                // non-numeric value, such as a date, or a missing header gives null, which falls
                // back to 0.
                val retryAfter: Long? = response.httpResponse?.headers?.get("Retry-After")?.toLongOrNull()?.times(1000L)
                val retryDeadline = retryAfter ?: 0L
                val computedDelay: Long = (delayMs.invoke(response, attempt) as Number).toLong()
                // The larger delay wins. Example: a header of 3 gives 3000 ms, a computed delay of
                // 1500 ms, and a result of 3000.
                return maxOf(computedDelay, retryDeadline)
            }
            11 -> {
                val adapter = target as LegacyThunderCameraAdapter
                adapter.cameraSource.release()
                return Unit
            }
            12 -> {
                val fragment = target as NewRtmpLiveFragment
                val restoreError = p2 as Throwable?
                if (restoreError != null) {
                    // Restore failures are only logged; nothing is retried or rethrown here.
                    KLog.w(fragment.logTag, "ending video: restore camera failed", restoreError)
                }
                return Unit
            }
            13 -> {
                val dialog = target as NewRtmpTargetEditDialog
                val serverUrl = p1 as String
                val streamKey = p2 as String
                // The safe calls make this a no-op when the dialog's binding is null.
                dialog.binding?.secondEditText?.setText(serverUrl)
                dialog.binding?.thirdEditText?.setText(streamKey)
                return Unit
            }
            14 -> {
                val fragment = target as OfficialMaterialFragment
                val item = p1 as OfficialMaterialUiItem
                val checked = p2 as Boolean
                // Same selection bookkeeping as the audio list, keyed by uniqueKey, followed by a
                // refresh of the selection button.
                if (checked) fragment.selectedItems[item.uniqueKey()] = item
                else fragment.selectedItems.remove(item.uniqueKey())
                fragment.updateSelectionButton()
                return Unit
            }
            15 -> {
                val activity = target as PersonActivity
                val visible = p1 as Boolean
                p2 as String
                if (visible) {
                    activity.binding.indicator.visibility = View.VISIBLE
                } else {
                    activity.binding.indicator.visibility = View.GONE
                }
                return Unit
            }
            16 -> {
                val session = target as PublishProtocol
                val closeError = p2 as Throwable?
                if (closeError != null) {
                    // A close failure is logged together with the session; nothing else changes
                    // here.
                    KLog.e("RtmpLiveManager", "$session 录屏发布退出失败，保留owner", closeError)
                }
                return Unit
            }
            17 -> {
                val binding = target as FragmentRtmpSettingBinding
                val title = p1 as String
                val publishName = p2 as String
                // Fills both inputs with the given title and publish name, replacing any existing
                // text.
                binding.titleInput.setText(title)
                binding.nameInput.setText(publishName)
                return Unit
            }
            18 -> {
                val collector = target as SafeCollector<*>
                val value = p1 as Int
                val element = p2 as CoroutineContext.Element
                return kotlinx.coroutines.flow.internal.a(collector, value, element)
            }
            19 -> {
                val holder = target as StringListMap
                val key = p1 as String
                val values = p2 as List<String>
                // Stores the whole list under key in the target map.
                holder.setValues(key, values)
                return Unit
            }
            20 -> {
                val impl = target as ThunderImpl
                val done = p2 as Throwable?
                val result = ThunderImpl.onCustomVideoSourceDone(impl, (p1 as Unit), done)
                return result
            }
            21 -> {
                val adapter = target as ThunderVideoFrameAdapter
                val frame = p1 as VideoTextureFrame
                val error = p2 as String
                // Both updates happen under one lock, so the retry count and the event log always
                // advance together.
                synchronized(adapter.lock) {
                    adapter.retriedCount += 1L
                    adapter.eventLog.add(ThunderVideoFrameAdapter.createEvent(frame, error))
                }

                return Unit
            }
            22 -> {
                val builder = target as io.ktor.http.f
                val name = p1 as String
                val values = p2 as List<*>
                builder.i.c(name, values)
                return Unit
            }
            23 -> {
                val writer = target as HeaderWriter
                val name = p1 as String
                val values = p2 as List<String>

                // Content-Length and Content-Type are never written by this writer.
                if (name == "Content-Length") return Unit
                if (name == "Content-Type") return Unit
                if (HeaderNames.unjoinable.contains((name))) {
                    // Names in the unjoinable set are written once per value instead of being
                    // combined.
                    values.forEach({ it -> writer.invoke(name, it) })
                } else {
                    // Other values are joined into one header. ["a","b"] becomes "a,b", or "a; b"
                    // for Cookie.
                    val separator = if (name == "Cookie") "; " else ","
                    writer.invoke(name, values.joinToString(separator))
                }

                return Unit
            }
            else -> {
                val context = target as VideoGlPipeline
                val delayNanos = p1 as Long
                val action = p2 as Function0<*>
                val delayedRunnable = PostAction(action, 8)
                // The delay arrives in nanoseconds and is rounded up to whole milliseconds: 1 ns
                // gives 1 ms, 1000000 ns gives 1 ms and 1000001 ns gives 2 ms.
                context.glExecutor.glHandler.postDelayed(delayedRunnable, (delayNanos + 999999L) / 1000000L)
                // Returns a DelayedAction holding the same runnable that was posted.
                return DelayedAction(9, context, delayedRunnable)
            }
        }
    }
}
