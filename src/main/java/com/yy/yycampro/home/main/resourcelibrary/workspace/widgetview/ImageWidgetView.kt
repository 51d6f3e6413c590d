/*
 * Shows an image or GIF resource inside a workspace widget and feeds its frames into the render
 * pipeline of RenderImageWidgetView. A GIF gets two paths. Glide shows a preview in the ImageView.
 * A coroutine decodes frames with GifFrameSource at a size mapped into export texture space and
 * passes them to renderGifFrames. A static image is loaded into the ImageView and then pushed as a
 * single frame. The render-state and visibility flows are collected once content is attached, and
 * RenderStateCollector decides which path runs. Starting or stopping GIF work changes generation
 * counters, so frames from an earlier run are recycled instead of being shown.
 */
package com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.yy.yycampro.baselib.api.home.resourcelibrary.IResourceLibraryService
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.baselib.utils.OfficialMaterialCache
import com.yy.yycampro.home.impl.thunder.texture.api.TextureFrameFacade
import com.yy.yycampro.home.main.HomeActivity
import com.yy.yycampro.home.main.resourcelibrary.text.TextEditFragment
import com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview.anim.FrameRateController
import com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview.anim.GifFrameSource
import com.yy.yycampro.home.main.ui.startway.StartModeRepo
import java.io.File
import kotlin.coroutines.resume
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import tv.athena.klog.api.KLog
import unnamed.ActivityTracker
import unnamed.ServiceHub

class ImageWidgetView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RenderImageWidgetView(context, attrs) {
    companion object {
        const val ZERO_CONSTANT = 0

        private const val TAG = "ImageWidgetView"

        // Suspends until the view has been laid out with a non-empty size
        private suspend fun ImageWidgetView.awaitLayout() {
            // Returns at once if the view already has a size. The isActive check below stops a
            // later layout pass from resuming the continuation a second time.
            if (isLaidOut && width > ZERO_CONSTANT && height > ZERO_CONSTANT) {
                return
            }
            suspendCancellableCoroutine<Unit> { continuation ->
                val listener = object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View?, l: Int, t: Int, r: Int, b: Int, oldL: Int, oldT: Int, oldR: Int, oldB: Int
                    ) {
                        if (width > ZERO_CONSTANT && height > ZERO_CONSTANT && continuation.isActive) {
                            removeOnLayoutChangeListener(this)
                            continuation.resume(Unit)
                        }
                    }
                }
                addOnLayoutChangeListener(listener)
                continuation.invokeOnCancellation {
                    removeOnLayoutChangeListener(listener)
                }
            }
        }

        // Maps the item size into the export texture space, falling back to the capped view size
        private fun computeTargetSize(item: ResourceItem, maxWidth: Int, maxHeight: Int): Pair<Int, Int> {
            // The fallback is the view size, at least 1 and capped at 1080 by 1920.
            val fallback = Pair(minOf(maxWidth.coerceAtLeast(1), 1080), minOf(maxHeight.coerceAtLeast(1), 1920))
            val facade = TextureFrameFacade.instance ?: return fallback
            // The frame state reads the export size live, so it is current.
            val frameState = facade.frameState
            val exportWidth = frameState.exportWidth
            val exportHeight = frameState.exportHeight
            if (exportWidth <= 0 || exportHeight <= 0) {
                return fallback
            }
            val targetWidth = exportWidth.coerceAtLeast(1)
            val targetHeight = exportHeight.coerceAtLeast(1)
            if (item.parentW <= 0 || item.parentH <= 0 || item.w <= 0 || item.h <= 0) {
                return fallback
            }
            // Example: a 1080x1920 parent with a 720x1280 export gives 1.5 on both axes. A
            // 540-wide item then maps to 360. Taking the larger scale keeps both sides within the
            // export size.
            val scaleX = item.parentW.toFloat() / targetWidth
            val scaleY = item.parentH.toFloat() / targetHeight
            val fitScale = maxOf(scaleX, scaleY)
            if (fitScale <= 0f) {
                return fallback
            }
            // The result is clamped to between 1 and the export size on each axis.
            val mappedWidth = (item.w / fitScale).roundToInt().coerceAtLeast(1).coerceAtMost(targetWidth)
            val mappedHeight = (item.h / fitScale).roundToInt().coerceAtLeast(1).coerceAtMost(targetHeight)
            return Pair(mappedWidth, mappedHeight)
        }
    }

    /**
     * Set in onCustomContentAttached and cleared in cleanup. Glide requests and posted loads go
     * through it.
     */
    private var imageView: ImageView? = null

    /**
     * Decoding coroutine for the GIF. Its isActive flag keeps startGifRender from launching a
     * second one.
     */
    private var gifJob: Job? = null

    /**
     * Guards isReleased, frameGeneration and pendingFrames. isReleased is set once by cleanup.
     * frameGeneration moves on whenever GIF work stops, so a frame decoded for an older value is
     * recycled instead of shown; pendingFrames holds decoded frames not yet handed to renderBitmap.
     */
    private val renderLock = Any()
    private var isReleased = false
    private var frameGeneration = 0L
    private val pendingFrames = LinkedHashMap<Bitmap, Long>()

    /** (needRender, inQRScan) pairs for RenderStateCollector. */
    private val renderStateFlow = combine(needRenderFlow, StartModeRepo.getInstance().isInQRScan) { render, scan -> render to scan }

    /** A new source generation for the frames about to be rendered, or null when none may render. */
    private fun nextSourceGeneration(reason: String): Long? = advanceGeneration(reason)

    private fun recycleFrames(reason: String, frames: List<Pair<Long, Bitmap>>) {
        frames.forEach { (_, bitmap) -> if (!bitmap.isRecycled) bitmap.recycle() }
        if (frames.isNotEmpty()) KLog.i(TAG, "recycleFrames: reason=$reason, count=${frames.size}, widgetId=$widgetId")
    }

    /** Paces the GIF's frames through FrameRateController; dropped or stale frames are recycled. */
    private suspend fun renderGifFrames(source: GifFrameSource, sourceGeneration: Long) {
        val generation = synchronized(renderLock) { frameGeneration }
        FrameRateController(source, { bitmap ->
            val current = synchronized(renderLock) {
                if (isReleased || frameGeneration != generation) false else { pendingFrames[bitmap] = generation; true }
            }
            if (current && synchronized(renderLock) { pendingFrames.remove(bitmap) != null }) {
                renderBitmap(bitmap, sourceGeneration)
            } else if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
        }, { bitmap -> if (!bitmap.isRecycled) bitmap.recycle() }).run()
    }

    /** Draws the ImageView as it is now and pushes that as the widget's single frame. */
    private fun forcePushFrameForCurrentWidget(sourceGeneration: Long) {
        val view = imageView ?: return
        if (view.width <= 0 || view.height <= 0) return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        renderBitmap(bitmap, sourceGeneration)
    }

    /** Loads the image into the ImageView and pushes it once it is shown. */
    private fun loadStaticImage(path: String) {
        val view = imageView ?: return
        Glide.with(view).load(path).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                KLog.e(TAG, "loadStaticImage failed, widgetId=$widgetId, path=$path", e)
                return false
            }

            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                view.post { onStart() }
                return false
            }
        }).into(view)
    }

    override fun isWebWidget(): Boolean = isGifItem()

    fun isGifItem(): Boolean = (resourceItem as? ResourceItem.ImageItem)?.isGif == true

    fun stopGifRender() {
        if (gifJob?.isActive == true) {
            KLog.i(TAG, "stopGifRender: cancel gif job, widgetId=$widgetId")
        }
        gifJob?.cancel()
        gifJob = null
        // Under renderLock, a released view returns without recycling. Otherwise frameGeneration
        // is bumped so frames still in flight count as stale, and pending frames are taken out to
        // be recycled after the lock is dropped.
        val released = synchronized(renderLock) {
            if (isReleased) {
                return
            }
            frameGeneration += 1L
            val list = pendingFrames.entries.map { it.value to it.key }
            pendingFrames.clear()
            list
        }
        recycleFrames("gif_stop", released)
    }

    fun startGifRender() {
        val item = resourceItem as? ResourceItem.ImageItem ?: return
        // Repeated render-state emissions reach here, so an active job is kept rather than
        // restarted.
        if (gifJob?.isActive == true) {
            KLog.i(TAG, "startGifRender: skip, gif job already active, widgetId=$widgetId")
            return
        }
        // When no generation is issued, nothing is started.
        val sourceGeneration = nextSourceGeneration("gif_start") ?: return
        val path = item.path
        KLog.i(TAG, "startGifRender: widgetId=$widgetId, path=$path")
        gifJob = scope.launch(Dispatchers.Main) {
            // Width and height are read right after, so layout must be complete.
            awaitLayout()
            val maxWidth = (width - WidgetView.ICON_SIZE).coerceAtLeast(1)
            val maxHeight = (height - WidgetView.ICON_SIZE).coerceAtLeast(1)
            val (targetWidth, targetHeight) = computeTargetSize(item, maxWidth, maxHeight)
            KLog.i(
                TAG,
                "startGifRender: laid out, widgetId=$widgetId, viewSize=${width}x$height, " +
                    "target=${targetWidth}x$targetHeight"
            )
            // Non-official materials get a byte cap passed to GifFrameSource. Official materials
            // get null.
            val maxBytes = if (OfficialMaterialCache.isCacheFile(path)) null else 10485760L
            // Creation runs on IO. On failure the error is logged and the coroutine ends, leaving
            // gifJob inactive so a later start can retry.
            val source = runCatching {
                withContext(Dispatchers.IO) {
                    GifFrameSource(File(path), targetWidth, targetHeight, maxBytes)
                }
            }.onFailure {
                KLog.e(TAG, "startGifRender: create GifFrameSource fail, widgetId=$widgetId, $it")
            }.getOrNull() ?: return@launch
            KLog.i(TAG, "startGifRender: source ready, widgetId=$widgetId, frameCount=${source.getFrameCount()}")
            // Decoding runs off the main thread. It is tagged with the generation taken at start,
            // so a later stop invalidates its frames.
            withContext(Dispatchers.Default) {
                renderGifFrames(source, sourceGeneration)
            }
        }
    }

    override fun cleanup() {
        // GIF work is stopped and its frames recycled before the Glide request is cleared and the
        // superclass cleans up.
        stopGifRender()
        synchronized(renderLock) { isReleased = true }
        imageView?.let { view ->
            runCatching {
                Glide.with(view).clear(view)
            }.onFailure {
                KLog.w(TAG, "cleanup: clear Glide request failed, widgetId=$widgetId", it)
            }
        }
        imageView = null
        super.cleanup()
    }

    override fun invokeEditMenu() {
        KLog.i(TAG, "invokeEditMenu: widgetId=$widgetId")
        (resourceItem as? ResourceItem.TextItem)?.let { textItem ->
            var editItem = textItem
            val service = ServiceHub.getService(IResourceLibraryService::class.java)
            val allItems = service?.textItems
            if (allItems != null) {
                editItem = allItems.firstOrNull { it.id == textItem.id } ?: textItem
            }
            TextEditFragment().apply {
                editingItem = editItem
                (arguments ?: Bundle().also { arguments = it }).putLong("key_re_edit_id", editItem.id)
            }.also { fragment ->
                val activity = (ActivityTracker.currentActivity as? HomeActivity)
                // The dialog is shown only when the current activity is a HomeActivity.
                activity?.supportFragmentManager?.let { manager ->
                    fragment.show(manager, "TextEditFragment")
                }
            }
        }
    }

    override fun onStart() {
        // Only static images are pushed here. A null generation or a null imageView means no frame
        // is pushed, and the post runs the push on the main thread.
        if (!isGifItem()) {
            val sourceGeneration = nextSourceGeneration("static_image_request") ?: return
            KLog.i(TAG, "forceRender: widgetId=$widgetId")
            imageView?.post {
                forcePushFrameForCurrentWidget(sourceGeneration)
            }
        }
    }

    override fun onCustomContentAttached(contentView: View, data: ResourceItem) {
        // Runs before any loading or flow collection below.
        ensureOwnerToken()
        (contentView as? ImageView)?.let { imageView ->
            val path = when (data) {
                is ResourceItem.TextItem -> data.path
                is ResourceItem.ImageItem -> data.path
                else -> ""
            }
            this.imageView = imageView
            // GIF preview: after layout, imageView is read again because cleanup may have nulled
            // it in the meantime. Glide then loads the file at the same target size that frame
            // decoding uses.
            if ((data as? ResourceItem.ImageItem)?.isGif == true) {
                KLog.i(
                    TAG,
                    buildString {
                        append("onWidgetBound: widgetId=")
                        append(widgetId)
                        append(", load GIF into ImageView, path=")
                        append(path)
                    }
                )
                scope.launch(Dispatchers.Main) {
                    awaitLayout()
                    val imageViewRef = this@ImageWidgetView.imageView ?: return@launch
                    val item = data
                    val maxWidth = (width - WidgetView.ICON_SIZE).coerceAtLeast(1)
                    val maxHeight = (height - WidgetView.ICON_SIZE).coerceAtLeast(1)
                    val (targetWidth, targetHeight) = computeTargetSize(item, maxWidth, maxHeight)
                    KLog.i(
                        TAG,
                        buildString {
                            append("onWidgetBound: widgetId=").append(widgetId)
                            append(", GIF preview target=").append(targetWidth).append("x").append(targetHeight)
                        }
                    )
                    Glide.with(imageViewRef)
                        .load(path)
                        .override(targetWidth, targetHeight)
                        .into(imageViewRef)
                }
            } else {
                KLog.i(
                    TAG,
                    buildString {
                        append("onWidgetBound: widgetId=")
                        append(widgetId)
                        append(", load static image, path=")
                        append(path)
                    }
                )
                // Posting defers the load until the ImageView's pending layout work has run.
                this.imageView?.post {
                    loadStaticImage(path)
                }
            }
        }
        // Visibility is applied through alpha, so the view keeps its size while hidden.
        scope.launch(Dispatchers.Main) {
            needVisibleFlow.collect {
                KLog.i(TAG, buildString {
                    append("onWidgetBound: widgetId=")
                    append(widgetId)
                    append(", collect needVisibleFlow: ")
                    append(it)
                })
                alpha = if (it) {
                    1f
                } else {
                    0f
                }
            }
        }
        scope.launch(Dispatchers.Main) {
            // Each render-state emission is handled by RenderStateCollector.
            renderStateFlow.collect(RenderStateCollector(this@ImageWidgetView))
        }
    }
}
