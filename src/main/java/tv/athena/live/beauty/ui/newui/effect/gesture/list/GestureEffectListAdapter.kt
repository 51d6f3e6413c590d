/*
 * Renders gesture EffectItem entries as thumbnail cells in a RecyclerView. Binding loads the
 * thumbnail through the holder's image loader, shows a red dot for updated items, dims items with
 * invalid resources while the holder's filter flow is on, refreshes and shows download state
 * against the gesture cache, and marks member-rights effects. Each cell gets a click listener
 * built from the adapter, item and position.
 */
package tv.athena.live.beauty.ui.newui.effect.gesture.list

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import com.makeramen.roundedimageview.RoundedImageView

import java.util.ArrayList

import tv.athena.live.beauty.R
import tv.athena.live.beauty.ui.business.effect.data.DownLoadType

import unnamed.BeautyManager
import unnamed.CacheDir
import unnamed.EffectUtils
import unnamed.EffectItem
import unnamed.GestureEffectViewHolder
import unnamed.TextEditClickListener
import tv.athena.live.beauty.ui.newui.utils.hide
import tv.athena.live.beauty.ui.newui.utils.show

class GestureEffectListAdapter(
    private val host: BeautyManager?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until assigned; GestureEffectListFragment replaces the whole list and calls
     * notifyDataSetChanged. Null counts as zero items.
     */
    var items: ArrayList<EffectItem>? = null

    /**
     * A no-op until the owning fragment assigns its own lambda.
     */
    var itemClickListener: (EffectItem, Int) -> Unit = { _, _ -> }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever creates GestureEffectViewHolder, so this cast holds for every
        // holder bound here.
        val viewHolder = holder as GestureEffectViewHolder
        items?.let {
            val item = it[position]
            val effect = item.effect
            viewHolder.imageLoadProvider?.run {
                load(effect.thumb, viewHolder.itemView.findViewById<RoundedImageView>(R.id.iv_content))
            }
            // Both branches set the background, so a recycled cell never keeps a red dot from its
            // previous item.
            if (item.updated) {
                viewHolder.itemView.findViewById<FrameLayout>(R.id.flContentNew).setBackgroundResource(R.drawable.beauty_bg_red_dot)
            } else {
                viewHolder.itemView.findViewById<FrameLayout>(R.id.flContentNew).background = null
            }
            val statusFlow = viewHolder.zoneInfo?.isLandscapeFlow()
            // Alpha is dimmed only when the flow exists, its current value is true and landscape is
            // unsupported; otherwise the cell is shown at full alpha.
            if (statusFlow?.value == true) {
                if (!EffectUtils.isSupportLandscape(viewHolder.extraData, effect.id)) {
                    viewHolder.itemView.findViewById<RoundedImageView>(R.id.iv_content).alpha = 0.2f
                } else {
                    viewHolder.itemView.findViewById<RoundedImageView>(R.id.iv_content).alpha = 1f
                }
            } else {
                viewHolder.itemView.findViewById<RoundedImageView>(R.id.iv_content).alpha = 1f
            }
            val effectCache = CacheDir.GestureCache
            // Recomputes downloadType from the gesture cache just before it is read, so each bind
            // reflects the cache at that moment.
            item.updateDownloadState(effectCache, false, false)
            // Any other download type leaves both indicators as they are.
            when (item.downloadType) {
                DownLoadType.UnDownLoad -> {
                    viewHolder.itemView.findViewById<ImageView>(R.id.ivDownload).show()
                    viewHolder.itemView.findViewById<ProgressBar>(R.id.pbDownloading).hide()
                }
                DownLoadType.DownLoading -> {
                    viewHolder.itemView.findViewById<ImageView>(R.id.ivDownload).hide()
                    viewHolder.itemView.findViewById<ProgressBar>(R.id.pbDownloading).show()
                }
                DownLoadType.IsDownLoaded -> {
                    viewHolder.itemView.findViewById<ImageView>(R.id.ivDownload).hide()
                    viewHolder.itemView.findViewById<ProgressBar>(R.id.pbDownloading).hide()
                }
                else -> {}
            }
            if (effect.isMemberRightsEffect()) {
                viewHolder.itemView.findViewById<ImageView>(R.id.ivMemberRightsVip).show()
            } else {
                viewHolder.itemView.findViewById<ImageView>(R.id.ivMemberRightsVip).hide()
            }
            // A new listener is set on each bind, so it always carries the item and position of
            // the latest binding.
            viewHolder.itemView.setOnClickListener(TextEditClickListener(this, item, position, 2))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every cell uses the same layout and holder type; viewType is ignored.
        return GestureEffectViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.beauty_item_look_header, parent, false), host)
    }

}
