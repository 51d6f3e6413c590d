/*
 * Starts loading the next page of remote audio when the user scrolls down near the end of the
 * list. On each downward scroll it compares the last visible position with the item count. It then
 * asks the fragment's view model for the page after the current one, using the same page size.
 */
package unnamed

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yy.yycampro.home.main.resourcelibrary.audio.AudioResRemoteFragment
import tv.athena.klog.api.KLog

internal class AudioLoadMoreScrollListener(
    private val fragment: AudioResRemoteFragment
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (dy <= 0) return

        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
        val totalItemCount = layoutManager.itemCount

        // Fires when the last visible position is within three of the end. For example, with 20
        // items, positions 17 to 19 trigger a load.
        if (lastVisibleItem >= totalItemCount - 3) {
            // Skips the load when the view model reports no more pages or a load already in
            // flight, so repeated scroll events do not request the same page twice.
            if (fragment.viewModel.hasMoreState.value && !fragment.viewModel.queryingState.value) {
                KLog.i("AudioResRemoteFragment", "loadMore triggered: lastVisible=$lastVisibleItem, total=$totalItemCount")
                val viewModel = fragment.viewModel
                KLog.i("AudioResViewModule", "loadMoreAudio: categoryId=${viewModel.categoryId}")
                val pageInfo = viewModel.pageInfoState.value
                if (pageInfo != null && viewModel.hasMoreState.value) {
                    viewModel.queryAudioPageDataList(viewModel.categoryId, pageInfo.pageNum + 1, pageInfo.pageSize, append = true)
                }
            }
        }
    }
}
