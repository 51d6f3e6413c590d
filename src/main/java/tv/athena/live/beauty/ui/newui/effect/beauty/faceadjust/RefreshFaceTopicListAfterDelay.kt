/*
 * Waits one second, then forces the adapter to rebind every item, asks the observable recycler to
 * relayout and update its layout state, and logs each item. It must run in a coroutine; cancelling
 * during the delay skips the refresh.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import kotlinx.coroutines.delay
import tv.athena.live.beauty.R
import tv.athena.live.beauty.ui.newui.effect.widget.ObservableScrollRecyclerView
import tv.athena.live.beauty.utils.LogWrapper

private const val TAG = "FaceAdjustEffectFragment"

suspend fun FaceAdjustEffectFragment.refreshFaceTopicListAfterDelay(){
    delay(1000)
    LogWrapper.d(
        TAG,
        "[setFaceTopicList] force notifyDataSetChanged and requestLayout after ready data delay 1000 ms, curAdapterSize:${adapter.items.size}"
    )
    adapter.notifyDataSetChanged()
    // With no fragment view, both recycler steps are skipped, but the adapter has still been
    // notified.
    view?.findViewById<ObservableScrollRecyclerView>(R.id.topic_recycler_observable)?.requestLayout()

    view?.findViewById<ObservableScrollRecyclerView>(R.id.topic_recycler_observable)
        ?.updateLayoutState()
    // 打印列表数据
    adapter.items.forEach { item ->
        LogWrapper.a(TAG, "[setFaceTopicList] item:$item")
    }
}
