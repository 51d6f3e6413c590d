/*
 * Runs one of four behaviours, chosen by dispatchCase, and reads target, position and payload
 * differently in each case. Case 0 deletes a photo from the feedback screen's list, keeps a
 * trailing add placeholder while fewer than four entries remain, reports the photo count and
 * refreshes the adapter. The other cases pass a ResourceItem to one of three
 * ResourceLibraryServiceImpl matching helpers and return that helper's result.
 */
package unnamed

import android.view.View
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.home.impl.resourcelibrary.ResourceLibraryServiceImpl
import com.yy.yycampro.person.main.person.FeedbackActivity

class FeedbackImageOrResourceAction(
    val target: Any?,
    val position: Int,
    val payload: Any?,
    val dispatchCase: Int
) : Function1<Any?, Any?> {
    override fun invoke(input: Any?): Any? {
        when (dispatchCase) {
            0 -> {
                val activity = target as FeedbackActivity
                val adapter = payload as FeedbackActivity.PhotoAdapter
                input as View
                
                val currentPhotos = activity.photoUris
                // position indexes the list including any placeholder, and removeAt throws if it
                // is out of range; the placeholder is then dropped so it can be re-added once at
                // the end.
                currentPhotos.removeAt(position)
                currentPhotos.remove(FeedbackActivity.ADD_URI)
                
                // Example: [a, b, c, ADD] with position 1 becomes [a, c, ADD], then [a, c]; the
                // size is 2, which is below 4, so the result is [a, c, ADD].
                if (currentPhotos.size < 4) {
                    currentPhotos.add(FeedbackActivity.ADD_URI)
                }
                
                // The placeholder is excluded, so totalCount reports only real photos, 2 in the
                // example above.
                val photoCount = currentPhotos.count { it != FeedbackActivity.ADD_URI }
                MetricsReportUtils.reportReturnCodeWithDefaults(
                    6, "feed/image/remove", 0L, null,
                    hashMapOf("totalCount" to photoCount.toString())
                )
                adapter.notifyDataSetChanged()
                return Unit
            }
            1 -> return ResourceLibraryServiceImpl
                .itemTypeAndIdMatches(target as ResourceLibraryServiceImpl, position, payload as HashSet<*>, input as ResourceItem)
            // Every dispatchCase other than 0, 1 and 2, negatives included, falls through to the
            // list-based match below.
            2 -> return ResourceLibraryServiceImpl
                .itemTypeAndItemIdMatches(target as ResourceLibraryServiceImpl, position, payload as ResourceItem, input as ResourceItem)
            else -> return ResourceLibraryServiceImpl
                .itemTypeAndListedItemIdMatches(target as ResourceLibraryServiceImpl, position, payload as ArrayList<*>, input as ResourceItem)
        }
    }
}
