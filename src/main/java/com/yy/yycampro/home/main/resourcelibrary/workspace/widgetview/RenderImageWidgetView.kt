/*
 * Turns a bitmap lease into a posted render task for the shared texture facade, and keeps that
 * task cancellable until it runs. One lock guards the generation counter, the disposed flag, the
 * owner token, the publication gate and the map of pending posts. A frame is accepted only if it
 * matches the current generation and a token exists. Raising the generation (advanceGeneration,
 * onWidgetDestroy, cleanup) drains the pending posts and releases their leases outside the lock,
 * and cancel or dispose also removes the published overlay.
 */
package com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import com.yy.yycampro.home.impl.thunder.texture.api.TextureFrameFacade
import com.yy.yycampro.home.impl.thunder.texture.processor.ResourceCache.Lease
import com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview.PublicationGate.OverlayPublication
import kotlin.jvm.internal.Ref
import tv.athena.klog.api.KLog
import unnamed.BitmapCacheHolder
import unnamed.OwnerToken
import unnamed.RenderPostRunnable

/**
 * resource → bitmap → [TextureFrameFacade] widget view.
 *
 * Bitmap 来源为 `ResourceCache`（引用计数）。
 * 投递用 `post(Runnable)`，Runnable 捕获 Lease，未执行的 Runnable 不会 release Lease ⇒ 必须主动取消 post。
 */
abstract class RenderImageWidgetView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WidgetView(context, attrs) {

    /**
     * Snapshot taken under the lock so the rest of renderBitmap works with one consistent
     * generation and token pair.
     */
    private data class RenderSubmission(
        val generation: Long,
        val ownerToken: OwnerToken,
    )

    /**
     * Guards pendingPosts, generation, disposed, ownerToken and publicationGate; the slow work
     * (removeCallbacks, lease release, controller calls) runs after it is dropped.
     */
    internal val lock = Any()

    // 待执行的 post 及其持有的 Lease（引用计数）。
    internal val pendingPosts = LinkedHashMap<Runnable, Lease<Bitmap>>()
    /**
     * Publication is on by default; setOverlayPublicationEnabled may change it only before any
     * token or post exists.
     */
    internal val publicationGate = PublicationGate().apply {
        enabled = true
    }
    /**
     * Starts at 0 and only grows; a frame whose expected generation differs from it is dropped and
     * its lease released.
     */
    internal var generation = NO_GENERATION.toLong()
    internal var disposed = false
    /**
     * Without a token, renderBitmap drops every frame and the overlay update methods do nothing.
     */
    private var ownerToken: OwnerToken? = null

    fun ensureOwnerToken() {
        synchronized(lock) {
            // A token is created at most once, and never after dispose or while publication is
            // disabled.
            if (disposed || !publicationGate.enabled || ownerToken != null) {
                return
            }
            ownerToken = OwnerToken(OwnerToken.nextId.incrementAndGet())
        }
    }

    private fun findActivePublication(): OverlayPublication? = synchronized(lock) {
        if (disposed) return@synchronized null
        // Returns null when the published facade is no longer the current
        // TextureFrameFacade.instance, so updates skip a stale facade.
        publicationGate.current?.takeIf { it.facade === TextureFrameFacade.instance }
    }
    /**
     * web 组件只保留最新一帧的待执行渲染.
     */
    open fun isWebWidget(): Boolean {
        return this is WebWidgetView
    }

    /**
     * Callers pass entries already removed from pendingPosts, so each lease here is released
     * exactly once by this call.
     */
    private fun releasePendingPosts(reason: String, entries: List<Pair<Lease<Bitmap>, Runnable>>) {
        entries.forEach { (lease, runnable) ->
            try {
                removeCallbacks(runnable)
            } catch (e: Throwable) {
                KLog.w(TAG, "releasePendingPosts: remove callback failed, reason=$reason widgetId=$widgetId", *arrayOf<Any?>(e))
            } finally {
                // In finally so the lease count drops even when removeCallbacks throws.
                lease.release()
            }
        }
        if (entries.isNotEmpty() && !isWebWidget()) {
            KLog.d(TAG, "releasePendingPosts: reason=${reason} count=${entries.size} widgetId=${widgetId}")
        }
    }

    private fun removePublishedOverlay(target: OverlayPublication, reason: String) {
        // No token means nothing of ours was published, so there is nothing to remove.
        val token = synchronized(lock) { ownerToken } ?: return
        runCatching { target.controller.removeOverlay(widgetId.toString(), token) }.fold(
            onSuccess = { removed ->
                KLog.i(
                    TAG,
                    "removePublishedOverlay: reason=$reason owner=${describeOwner(target)} widgetId=$widgetId removed=$removed"
                )
            },
            onFailure = { e ->
                KLog.w(
                    TAG,
                    "removePublishedOverlay ignored during teardown: reason=$reason owner=${describeOwner(target)} widgetId=$widgetId",
                    e
                )
            },
        )
    }

    fun cancelPendingWork(reason: String) {
        // Bumps the generation unless already disposed, then empties pendingPosts and takes the
        // current publication, so later frames from the old generation fail the checks in
        // renderBitmap.
        val (leaseEntries, publishedOverlay) = synchronized(lock) {
            if (!disposed) {
                generation++
            }
            val leaseEntries = pendingPosts.map { (runnable, lease) -> lease to runnable }
            pendingPosts.clear()
            val publishedOverlay = publicationGate.current
            publicationGate.current = null
            leaseEntries to publishedOverlay
        }
        releasePendingPosts(reason, leaseEntries)
        publishedOverlay?.let { removePublishedOverlay(it, reason) }
    }

    fun renderBitmap(bitmap: Bitmap, expectedGeneration: Long?) {
        // A null lease means the cache would not hold this bitmap; nothing was acquired, so
        // nothing needs releasing.
        val lease = BitmapCacheHolder.cache.acquireLease(bitmap) ?: return
        val submission = synchronized(lock) {
            when {
                disposed -> null
                // Example: generation is 3 and a caller passes 2, so the frame is stale and
                // dropped; a null expectedGeneration adopts the current 3.
                expectedGeneration != null && expectedGeneration != generation -> null
                else -> ownerToken?.let { token ->
                    RenderSubmission(
                        generation = expectedGeneration ?: generation,
                        ownerToken = token,
                    )
                }
            }
        }
        if (submission == null) {
            lease.release()
            return
        }
        val generationToken = submission.generation
        val ownerToken = submission.ownerToken
        val facade = TextureFrameFacade.instance
        // The facade is read once here and bound into the runnable, so a later instance change
        // does not redirect this frame.
        if (facade == null) {
            lease.release()
            return
        }

        // 引用计数 & 取消策略 1/2：
        // runnable 实例绑定 generation；未执行的 runnable 不会 release lease，
        // 因此由 pendingPosts 跟踪，并在取消时主动 release.

        // runnable 需要引用自身, 通过 ref holder 传入.
        val ref = Ref.ObjectRef<Runnable>()
        val renderPayload = RenderPostRunnable(
            widgetView = this@RenderImageWidgetView,
            lease = lease,
            refHolder = ref,
            generation = generationToken,
            facade = facade,
            ownerToken = ownerToken,
            renderPayload = bitmap,
        )
        // Set after construction so the runnable can refer to its own instance.
        ref.element = renderPayload

        val supersededEntries = synchronized(lock) {
            // Checked again because the generation may have advanced or the view been disposed
            // since the first lock.
            if (disposed || generationToken != generation) {
                lease.release()
                return
            } else {
                // 策略: 若为 WebWidgetView, 只保留最新的绘制吧, 先把旧的都抹掉.
                val oldEntries = if (isWebWidget()) {
                    pendingPosts.map { (r, l) -> l to r }.also { pendingPosts.clear() }
                } else {
                    emptyList()
                }
                // Keyed by the runnable instance, so the post can later be removed and its lease
                // found by that instance.
                pendingPosts[renderPayload] = lease
                oldEntries
            }
        }
        releasePendingPosts("latest_frame_wins", supersededEntries)

        // A thrown exception counts as not posted.
        val posted = runCatching { post(renderPayload) }
            .onFailure { KLog.e(TAG, "renderBitmap post failed, widgetId=$widgetId", it) }
            .getOrDefault(false)
        if (!posted) {
            // Release only if the entry was still tracked; if a concurrent cancel already drained
            // it, that path released the lease.
            val shouldRelease = synchronized(lock) { pendingPosts.remove(renderPayload) != null }
            if (shouldRelease) {
                lease.release()
            }
        }
    }

    /**
     * 销毁逻辑: 标记 disposed, 释放待执行的 post 并撤下已发布的 overlay.
     */
    override fun cleanup() {
        val leaseEntries = synchronized(lock) {
            // The early return makes disposal run once; later frames are refused by the disposed
            // checks.
            if (disposed) return
            disposed = true
            generation++
            pendingPosts.map { (runnable, lease) -> lease to runnable }.also { pendingPosts.clear() }
        }
        releasePendingPosts("widget_dispose", leaseEntries)
        // Pending posts are already empty and the generation is not bumped again here; this call
        // clears the publication and removes the overlay.
        cancelPendingWork("widget_dispose")
        super.cleanup()
    }

    /**
     * widget cleanup
     * 触发取消策略 2/2: 释放待执行的 post 并撤下已发布的 overlay.
     */
    final override fun onWidgetDestroy() {
        // Does not mark the view disposed, so after the generation bump new frames of the new
        // generation are still accepted.
        cancelPendingWork("widget_cleanup")
    }

    final override fun onSizePositionChange() {
        // Nothing happens unless needRenderFlow is set, the view is live, a token and item exist,
        // and a current publication matches the facade.
        if (!needRenderFlow.value || synchronized(lock) { disposed }) {
            return
        }
        val token = synchronized(lock) { ownerToken } ?: return
        val item = resourceItem ?: return
        val activePublication = findActivePublication() ?: return
        runCatching {
            activePublication.controller.updateOverlayRect(
                widgetId.toString(),
                getItemX(item),
                getItemY(item),
                item.w,
                item.h,
                parentW,
                parentH,
                token,
            )
        }.onFailure { e ->
            KLog.w(TAG, "onRenderRectUpdate ignored during teardown, widgetId=$widgetId", e)
        }
    }

    final override fun onRotationChange() {
        // Same gating as onSizePositionChange; only the rotation value r is sent.
        if (!needRenderFlow.value || synchronized(lock) { disposed }) {
            return
        }
        val token = synchronized(lock) { ownerToken } ?: return
        val item = resourceItem ?: return
        val activePublication = findActivePublication() ?: return
        runCatching {
            activePublication.controller.updateOverlayRotation(widgetId.toString(), item.r, token)
        }.onFailure { e ->
            KLog.w(TAG, "onRenderRotationUpdate ignored during teardown, widgetId=$widgetId", e)
        }
    }

    fun setOverlayPublicationEnabled(enabled: Boolean) {
        synchronized(lock) {
            // Throws even on a disposed view if a token or post already exists; otherwise a
            // disposed view returns without changing anything.
            check(ownerToken == null && pendingPosts.isEmpty()) {
                "Overlay publication must be configured before binding"
            }
            if (disposed) return
            check(publicationGate.current == null) {
                "Publication policy cannot change after publishing"
            }
            publicationGate.enabled = enabled
        }
    }

    /**
     * 推进 generation 并释放旧的待执行 post, 返回新的 generation; 已销毁或未开启发布时返回 null.
     */
    fun advanceGeneration(reason: String): Long? {
        // Example: generation 4 becomes 5 and 5 is returned; pending posts from generation 4 have
        // their leases released, and callers pass 5 to renderBitmap as expectedGeneration.
        val (newGeneration, pendingEntries) = synchronized(lock) {
            if (disposed || !publicationGate.enabled) return null
            generation++
            val entries = pendingPosts.map { (runnable, lease) -> lease to runnable }.also { pendingPosts.clear() }
            generation to entries
        }
        releasePendingPosts(reason, pendingEntries)
        return newGeneration
    }

    companion object {
        const val NO_GENERATION = 0
        private const val TAG = "WidgetView"

        private fun describeOwner(publication: OverlayPublication): String =
            "facade@${System.identityHashCode(publication.facade)} controller@${System.identityHashCode(publication.controller)}"
    }
}
