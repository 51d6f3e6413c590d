/*
 * Binds a nullable list of effect items into a RecyclerView grid, one ResourceViewHolder per
 * cell. The owner assigns items and calls notifyDataSetChanged itself, because assigning items
 * does not refresh the grid. Each bind loads the thumbnail through the holder's imageLoader, sets
 * or clears the selection frame, applies a label, and shows the download icon or progress bar by
 * download state. Clicks go out through mItemClick with the item and the position it was bound at.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import java.util.Objects
import tv.athena.live.beauty.ui.business.effect.data.DownLoadType
import unnamed.BeautyManager
import unnamed.EffectItem
import unnamed.EffectLabel
import unnamed.ResourceViewHolder
import unnamed.DialogUtils

/**
 * dataProvider is passed unchanged to every holder this adapter creates, and it may be null.
 */
class StickerEffectListAdapter(val dataProvider: BeautyManager?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The default handler does nothing, so taps made before the owner assigns a handler are
     * dropped.
     */
    var mItemClick: (EffectItem, Int) -> Unit = { _, _ -> }

    /**
     * Null and empty both give zero rows. A new list takes effect only after the caller notifies
     * the adapter.
     */
    var items: List<EffectItem>? = null

    override fun getItemCount() = items?.size ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ResourceViewHolder).run {
            // If items is null at bind time, nothing is bound and the recycled view keeps whatever
            // it showed before.
            items?.get(position)?.let { smiley ->
                val effect = smiley.effect
                // imageLoader is nullable on the holder, and when it is null no thumbnail is
                // loaded.
                imageLoader?.load(effect.thumb, itemView.findViewById<RoundedImageView>(2131362458))
                // selected items get a highlighted frame
                if (smiley.updated) {
                    itemView.findViewById<FrameLayout>(2131362459).setBackgroundResource(2131231024)
                } else {
                    // The background is cleared explicitly because views are recycled. Otherwise a
                    // cell that last showed a selected item would keep its frame.
                    itemView.findViewById<FrameLayout>(2131362459).background = null
                }
                // download icon and progress bar follow the download state
                when (smiley.downloadType) {
                    // A download state not listed here leaves both views as the recycled cell last
                    // had them.
                    DownLoadType.UnDownLoad -> {
                        DialogUtils.show(itemView.findViewById<ImageView>(2131362339))
                        DialogUtils.hide(itemView.findViewById<ProgressBar>(2131362424))
                    }
                    DownLoadType.DownLoading -> {
                        DialogUtils.hide(itemView.findViewById<ImageView>(2131362339))
                        DialogUtils.show(itemView.findViewById<ProgressBar>(2131362424))
                    }
                    DownLoadType.IsDownLoaded -> {
                        DialogUtils.hide(itemView.findViewById<ImageView>(2131362339))
                        DialogUtils.hide(itemView.findViewById<ProgressBar>(2131362424))
                    }
                    else -> {
                    }
                }
                // The listener captures the position at bind time. If rows move without a rebind,
                // it reports the old position.
                itemView.setOnClickListener { mItemClick(smiley, position) }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The view is inflated with attachToRoot false so the RecyclerView can attach it itself.
        // requireNonNull throws if inflate returns null.
        return ResourceViewHolder(
            Objects.requireNonNull<View>(
                LayoutInflater.from(parent.context).inflate(
                2131558511,
                parent,
                false
            )) , dataProvider
        )
    }

}
