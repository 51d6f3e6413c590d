/*
 * Extends RecyclerView to report its scroll offset along one axis to a pluggable ScrollRule.
 * setScrollRule only stores the rule; the scroll listener is attached later by
 * restoreScrollObserver, so nothing is reported before that call. While attached, onScrolled
 * either forwards the absolute offset, when the rule is animating, or adds each dx or dy to
 * lastOffset and forwards the running total. updateLastOffset lets callers reset that total, and
 * the layout and size overrides only log.
 */
package tv.athena.live.beauty.ui.newui.effect.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import tv.athena.live.beauty.ui.bridge.getCommonService
import unnamed.BeautyLog

public class ObservableScrollRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    var scrollRule : ScrollRule? = null
        set(value) {
            BeautyLog.logDebug(
                TAG,
                "[${field?.getTag()}][setScrollRule] scrollRule==null:${value == null}, id:$id"
            )
            field = value
        }

    /**
     * This running total of deltas on the rule's axis is changed only by onScrolled and
     * updateLastOffset.
     */
    private var lastOffset = 0
    private var isRestoring: Boolean = false
    private var lastChildCount = 0

    private val mScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val rule = scrollRule
            if (rule != null) {
                // lastOffset is left untouched here, so after the animation, accumulation resumes
                // from its previous value unless updateLastOffset is called.
                if (rule.isHandlingScrollAnim()) {
                    // 直接取当前的滚动偏移量，而不是累加
                    val offset = if (rule.isHorizontal()) {
                        computeHorizontalScrollOffset()
                    } else {
                        computeVerticalScrollOffset()
                    }
                    BeautyLog.logDebug(
                        TAG,
                        "[${scrollRule?.getTag()}] onScrolled offset:$offset, isRestoreScrollX = ${rule.isHorizontal()}"
                    )
                    rule.onScrollOffset(offset)
                    return
                }
                // Example with a vertical rule: starting from lastOffset 0, a dy of 30 and then a
                // dy of -10 report 30 and then 20.
                lastOffset += if (!rule.isHorizontal()) dy else dx
                rule.onScrollOffset(lastOffset)
            }
        }
    }


    fun restoreScrollObserver() {
        val scrollRule = this.scrollRule
        if (isRestoring) {
            BeautyLog.logDebug(
                TAG, "[${scrollRule?.getTag()}]mRestore=true, "
                        + "setScrollObserverAndRestoreScroll ignore!"
            )
        } else if (scrollRule != null) {
            // post defers the offset read and the listener registration to a later main-thread
            // message; the offset is only logged. The guard is raised now, so a second call
            // before that message runs posts no second registration.
            isRestoring = true
            this.post {
                val offset = if (scrollRule.isHorizontal()) {
                    computeHorizontalScrollOffset()
                } else {
                    computeVerticalScrollOffset()
                }
                BeautyLog.logDebug(
                    TAG, "[${scrollRule.getTag()}] restore offset:$offset"
                )

                isRestoring = false
                addOnScrollListener(mScrollListener)
                restoreScroll(scrollRule)
            }
        } else {
            BeautyLog.logError(
                TAG,"[${scrollRule?.getTag()}]id:$id, mScrollRule==null, "
                        + "setScrollObserverAndRestoreScroll ignore!"
            )
        }
    }

    /** Scrolls back to the rule's saved position (the lines of unnamed/TaskRunnable kind 19, which calls this). */
    fun restoreScroll(rule: ScrollRule) {
        val currentListener = mScrollListener
        // The scroll listener is detached while scrollBy restores the old position, so the
        // restoring scroll is not delivered to it. It is reattached afterwards.
        removeOnScrollListener(currentListener)
        val scrollY = rule.getPosition()
        val isRestoreScrollX = rule.isHorizontal()
        BeautyLog.logDebug(
            "ObservableScrollRecyclerView",
            "[${scrollRule?.getTag()}][setScrollObserverAndRestoreScroll] id:${getId()}, " +
                    "lastScroll:$scrollY, isRestoreScrollX:$isRestoreScrollX, isLandScape:${getCommonService().isLandscape()}"
        )
        // The saved position goes to one axis only. For position 120 with a horizontal
        // rule this is scrollBy(120, 0); otherwise it is scrollBy(0, 120).
        scrollBy(
            if (isRestoreScrollX) scrollY else 0,
            if (!isRestoreScrollX) scrollY else 0
        )
        // lastOffset is set to the restored position. isRestoring is raised only after the
        // listener has been reattached.
        lastOffset = scrollY
        addOnScrollListener(currentListener)
        isRestoring = true
    }

    fun updateLastOffset(offset: Int) {
        BeautyLog.logDebug(TAG,"[${scrollRule?.getTag()}][updateLastOffset] offset:$offset")
        lastOffset = offset
        // The value is pushed to the rule at once, without waiting for a scroll event. With no
        // rule, only the stored total changes.
        scrollRule?.onScrollOffset(offset)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        BeautyLog.logDebug(
            TAG, "[${scrollRule?.getTag()}] onLayout: changed=" + changed + ", childCount = " + childCount + " l=" + l + ", t=" + t + ", r=" + r + ", b=" + b +
                    ", size=(" + width + ", " + height + ")"
        )
        // Child heights are summed only for the log line below.
        var totalHeight = 0
        for (i in 0 until childCount) {
            val lc = getChildAt(i)
            lc?.let {
                totalHeight += it.height
            }
        }
        BeautyLog.logDebug(TAG, "[${scrollRule?.getTag()}] onLayout: changed=" + changed + " , totalHeight = " + totalHeight)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        BeautyLog.logDebug(
            TAG, "[${scrollRule?.getTag()}] onSizeChanged: size(" + w + ", " + h + ")" + ", old(" + oldw + ", " + oldh + ")" +
                    ", childCount=${childCount}" +
                    ", lastChildCount=${lastChildCount}"
        )
        // Stores the count so that the next size-change log shows the previous value.
        lastChildCount = childCount
        Thread.currentThread().stackTrace
    }

    /**
     * The owner supplies these callbacks. getTag tags log lines, and isHorizontal picks the
     * horizontal axis over the vertical one. isHandlingScrollAnim, false by default, switches
     * onScrolled from adding deltas to reading absolute offsets.
     */
    abstract class ScrollRule {
        open fun getTag(): String? = javaClass.simpleName

        open fun isHandlingScrollAnim(): Boolean {
            return false
        }

        abstract fun isHorizontal(): Boolean
        abstract fun onScrollOffset(offset: Int)
        abstract fun getPosition(): Int
    }

    companion object {
        private const val TAG = "ObservableScrollRecyclerView"
        private const val defaultIndex = 0


    }




}
