/*
 * Shows a centred dialog with a promotion image and records how long it stays up for statistics.
 * onViewCreated puts a timestamped PromotionReportEntity into the shared reportEntities map under
 * "promotion_" plus the effect id. onDismiss later takes that entry out and reports its start and
 * end times. Views are looked up through a small cache that is emptied when the view is destroyed.
 */
package tv.athena.live.beauty.component.common.promotion

import tv.athena.live.beauty.R
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import unnamed.BaseDialogFragment
import unnamed.BeautyEngineApi
import unnamed.BeautyLog
import unnamed.DialogUtils
import unnamed.ImageLoadHelper
import unnamed.LogUtil
import unnamed.NameFormatter
import unnamed.PromotionReportEntity
import unnamed.PromotionServerEffect
import unnamed.PromotionStatisticsReport

internal class PromotionDialogFragment(
        private val promotionCache: PromotionStatisticsReport,
        private val promotionEffect: PromotionServerEffect?,
        private val host: BeautyEngineApi?,
        private val imageUrl: String?,
        private val onCloseCallback: (() -> Unit)?,
        /** Run when the promotion image is tapped, before the dialog closes. */
        private val onUseCallback: (() -> Unit)? = null
) : BaseDialogFragment() {

    /** The promotion image was tapped: use the promoted effect, then close. */
    internal fun onPromotionClick() {
        BeautyLog.logInfo(TAG, "onPromotionClick promotionServerEffect:$promotionEffect")
        onUseCallback?.invoke()
        dismissAllowingStateLoss()
    }

    /**
     * Holds only views that were found. A missing id is looked up again on each call.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    override fun clearMap() {
        viewCache.clear()
    }

    /**
     * Returns the cached view if there is one. Otherwise it searches the current view hierarchy
     * and caches a non-null hit, so the result is null while no view exists.
     */
    internal fun findCachedView(id: Int): View? {
        val cachedView = viewCache[id]
        val newView = if (cachedView != null) {
            cachedView
        } else {
            val view = view?.findViewById<View?>(id)
            if (view != null) {
                viewCache[id] = view
            }
            view
        }
        return newView
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        DialogUtils.setupCenteredDialog(dialog)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_promotion, container, false)
        return view
    }

    /**
     * The cache is emptied here so that a view from a destroyed hierarchy is never returned after
     * the view is recreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearMap()
    }

    /**
     * Ends the timing started in onViewCreated. When promotionEffect is null, the outer elvis only
     * logs.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        BeautyLog.logDebug(TAG, "onDismiss promotionServerEffect:$promotionEffect")

        promotionEffect?.let {
            it.serverEffect.let { serverEffect ->
                val statistics = promotionCache
                // Show and dismiss lock the same map, so the put and the remove of one key cannot
                // interleave with other users of reportEntities.
                synchronized(statistics.reportEntities) {
                    val key = "promotion_${serverEffect.id}"
                    statistics.reportEntities[key].also {
                        // Removing the entry makes each show reported at most once. A second
                        // dismiss, or a dismiss with no earlier show, finds null and reports
                        // nothing.
                        val entity = statistics.reportEntities.remove(key)
                        BeautyLog.logDebug("PromotionStatisticsReport", "reportPromotionDialog: $key, reportEntity=$entity")
                        if (entity != null) {
                            val effect = entity.serverEffect
                            val type = entity.type
                            // Both times are epoch milliseconds from currentTimeMillis. For
                            // example, a show at 1000 and a dismiss at 4000 report bgn_time "1000"
                            // and end_time "4000".
                            val curTime = System.currentTimeMillis()
                            val startTime = entity.startTime
                            BeautyLog.logDebug("[statistics-report]",
                                    "reportPromotionDialog type:$type,  curTime=$curTime s startTime=$startTime s effect=$effect")
                            // The effect's type string, id and formatted name come from the entity
                            // stored at show time, not from the current promotionEffect.
                            statistics.reportProvider.reportEvent("60134704", "n2212", mapOf(
                                    "spec_eft_mde_type" to type,
                                    "bgn_time" to startTime.toString(),
                                    "end_time" to curTime.toString(),
                                    "spec_eft_id" to effect.id.toString(),
                                    "adj_item_name" to NameFormatter.format(effect.name)
                            ))
                        }
                    }
                }
                Unit
            } ?: BeautyLog.logDebug(TAG, "promotionDialogDimiss error serverEffect null")
        } ?: BeautyLog.logDebug(TAG, "promotionDialogDimiss error effect null")
        onCloseCallback?.invoke()
    }

    /**
     * Records the start of the display before the image is loaded, so the timing begins as soon as
     * the view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogUtil.logError(StringBuilder("onViewCreated promotionServerEffect:").append(promotionEffect).append(" imageUrl:"),
                imageUrl, TAG)
        promotionEffect?.let {
            it.serverEffect.let { serverEffect ->
                val statistics = promotionCache
                // The type id is stored as a string because the dismiss report sends it unchanged
                // as spec_eft_mde_type.
                val type = it.type.typeId.toString()
                // Remember when the dialog started showing, reported on dismiss
                synchronized(statistics.reportEntities) {
                    // The key must match the one built in onDismiss exactly. Showing the same
                    // effect id again overwrites the earlier start time.
                    val key = "promotion_${serverEffect.id}"
                    val startTime = System.currentTimeMillis()
                    val entity = PromotionReportEntity(serverEffect, startTime, type)
                    statistics.reportEntities[key] = entity
                    BeautyLog.logDebug("PromotionStatisticsReport", "promotionDialogStartShow: [$key, $startTime $entity $type]")
                }
                Unit
            } ?: BeautyLog.logDebug(TAG, "promotionDialogStartShow error serverEffect null")
        } ?: BeautyLog.logDebug(TAG, "promotionDialogStartShow error effect null")
        // The bitmap arrives through a callback. The safe cast means a lookup that returns null
        // skips setting the image.
        ImageLoadHelper.load(host?.liveBeautyConfig?.imageLoadProvider, imageUrl) { bitmap ->
            (findCachedView(R.id.iv_promotion) as? ImageView)?.setImageBitmap(bitmap)
        }
        (findCachedView(R.id.iv_promotion) as ImageView).setOnClickListener(PromotionClickListener(this, 0))
        (findCachedView(R.id.iv_close) as ImageView).setOnClickListener(PromotionClickListener(this, 1))
    }

    companion object {
        private const val TAG = "PromotionDialogFragment"
    }
}
