/*
 * Adapter for the matting effect grid, whose MattingEffectItem entries are either the user's own
 * uploads (MineMattingItem) or server effects. setItems replaces the list and primes download
 * state, selectEffect moves the pending highlight, and refreshItem rebinds a single row. A mine
 * item is drawn as the upload tile while visible, otherwise as an uploaded image with upload and
 * audit state. A server item is drawn with its thumbnail and download, member and video badges.
 * Click and long-click callbacks are plain function fields that the host fragment assigns.
 */
package tv.athena.live.beauty.ui.matting.view.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import tv.athena.live.beauty.R
import tv.athena.live.beauty.ui.business.effect.data.DownLoadType
import tv.athena.live.beauty.ui.matting.model.MineItemState
import tv.athena.live.beauty.utils.isMattingBgVideoRes
import unnamed.BeautyManager
import unnamed.EffectUtils
import unnamed.MattingEffectViewHolder
import unnamed.EffectDownloadState as MattingEffectItem
import unnamed.MineMattingItem
import unnamed.RecyclerUtils
import tv.athena.live.beauty.ui.newui.utils.hide
import tv.athena.live.beauty.ui.newui.utils.show

class MattingEffectListAdapter(private val host: BeautyManager?) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until the first setItems; every reader here treats null as an empty list.
     */
    @set:JvmName("assignItems")
    var items: List<MattingEffectItem>? = null

    /**
     * Clears pending on every item, then sets it on the first item whose server effect id matches;
     * with no match, indexOfFirst gives -1, getOrNull gives null and nothing stays highlighted.
     * Every row is then rebound.
     */
    fun selectEffect(effectId: Int) {
        val list = items ?: return
        list.forEach{
            it.pending = false
        }
        val index = list.indexOfFirst { it.serverEffect.id == effectId }
        var item = list.getOrNull(index)
        if (item != null && !item.pending ) {
            item.pending = true
        }
        notifyDataSetChanged()
    }

    /**
     * Keeps the given list instance and calls refreshDownloadState(true) on every item before the
     * full rebind, so rows draw with initialized download state; an empty list skips that and
     * simply clears the grid.
     */
    fun setItems(items: List<MattingEffectItem>) {
        this.items = items
        if (items.isNotEmpty()) {
            // 初始化下载状态
            this.items?.forEach {
                it.refreshDownloadState(true)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Matches by server effect id rather than object identity and rebinds only the first matching
     * row; an item absent from the list triggers no update.
     */
    fun refreshItem(item: MineMattingItem) {
        items?.forEachIndexed { index, i ->
            if (i.serverEffect.id == item.serverEffect.id) {
                notifyItemChanged(index)
                return
            }
        }
    }

    override fun getItemCount(): Int = items?.size ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as MattingEffectViewHolder
        val listener = viewHolder.listener

        // Returns without binding when no list has been set.
        val facialEffectItem = items?.get(position) ?: return
        val effectItem = facialEffectItem.serverEffect

        val itemView = viewHolder.itemView
        if (facialEffectItem is MineMattingItem) {
            // A visible mine item is drawn as the upload tile: badges, progress and hint are
            // hidden, the thumbnail is cleared and the upload drawable is set as background, with
            // the frame dimmed to 0.2 alpha when selected.
            if (facialEffectItem.visible) {
                itemView.findViewById<View>(R.id.flBgSelected).run {
                    this.alpha = if (facialEffectItem.selected) 0.2f else 1f
                    this.background = null
                }
                itemView.findViewById<TextView>(R.id.tvHint).hide()
                itemView.findViewById<ImageView>(R.id.ivDownload).hide()
                itemView.findViewById<ImageView>(R.id.ivVipTag).hide()
                itemView.findViewById<ProgressBar>(R.id.progressBar).hide()
                itemView.findViewById<ImageView>(R.id.ivVideoTag).hide()
                itemView.findViewById<RoundedImageView>(R.id.ivImg).setImageBitmap(null)
                itemView.findViewById<RoundedImageView>(R.id.ivImg).setBackgroundResource(R.drawable.yy_beauty_ic_upload)
            } else {
                itemView.findViewById<ImageView>(R.id.ivDownload).hide()
                itemView.findViewById<ImageView>(R.id.ivVipTag).hide()
                // Progress shows only while UPLOADING and the auditing hint only while AUDITING;
                // every other state hides both.
                if (facialEffectItem.state == MineItemState.UPLOADING) {
                    itemView.findViewById<ProgressBar>(R.id.progressBar).show()
                } else {
                    itemView.findViewById<ProgressBar>(R.id.progressBar).hide()
                }
                if (facialEffectItem.state == MineItemState.AUDITING) {
                    itemView.findViewById<TextView>(R.id.tvHint).setText(R.string.yy_beauty_lib_matting_auditing)
                    itemView.findViewById<TextView>(R.id.tvHint).show()
                } else {
                    itemView.findViewById<TextView>(R.id.tvHint).hide()
                }

                if (facialEffectItem.pending) {
                    itemView.findViewById<View>(R.id.flBgSelected).setBackgroundResource(R.drawable.yy_beauty_pic_filter_selected)
                } else {
                    itemView.findViewById<View>(R.id.flBgSelected).background = null
                }
                itemView.findViewById<View>(R.id.flBgSelected).alpha = 1f

                // Mine items detect video by an ".mp4" suffix on the URL, whereas server items use
                // isMattingBgVideoRes further down.
                val isVideoRes = effectItem.url.endsWith(".mp4")
                if (isVideoRes) {
                    itemView.findViewById<ImageView>(R.id.ivVideoTag).show()
                } else {
                    itemView.findViewById<ImageView>(R.id.ivVideoTag).hide()
                }

                val provider = listener?.store?.imageLoadProvider
                provider?.loadThumbnail(effectItem.url, itemView.findViewById<RoundedImageView>(R.id.ivImg), null, null)
            }
        } else {
            val provider = listener?.store?.imageLoadProvider
            provider?.load(effectItem.thumb, itemView.findViewById<RoundedImageView>(R.id.ivImg))
            if (facialEffectItem.pending) {
                itemView.findViewById<View>(R.id.flBgSelected).setBackgroundResource(R.drawable.yy_beauty_pic_filter_selected)
            } else {
                itemView.findViewById<View>(R.id.flBgSelected).background = null
            }
            // Dimming for effects without landscape support applies only when the timer helper
            // reports portrait; otherwise the frame alpha is reset to 1.
            if (listener?.store?.timerHelper?.isPortrait?.value == true) {
                val supportLand = EffectUtils.isSupportLandscape(listener?.provider, effectItem.id)
                if (!supportLand) {
                    itemView.findViewById<View>(R.id.flBgSelected).alpha = 0.2f
                } else {
                    itemView.findViewById<View>(R.id.flBgSelected).alpha = 1f
                }
            } else {
                itemView.findViewById<View>(R.id.flBgSelected).alpha = 1f
            }

            // refresh state first
            facialEffectItem.refreshDownloadState(false)
            // UnDownLoad shows the download icon, DownLoading shows the progress bar, IsDownLoaded
            // shows neither, and any other value leaves both as they were.
            when (facialEffectItem.downloadType) {
                DownLoadType.UnDownLoad -> {
                    itemView.findViewById<ImageView>(R.id.ivDownload).show()
                    itemView.findViewById<ProgressBar>(R.id.progressBar).hide()
                }
                DownLoadType.DownLoading -> {
                    itemView.findViewById<ImageView>(R.id.ivDownload).hide()
                    itemView.findViewById<ProgressBar>(R.id.progressBar).show()
                }
                DownLoadType.IsDownLoaded -> {
                    itemView.findViewById<ImageView>(R.id.ivDownload).hide()
                    itemView.findViewById<ProgressBar>(R.id.progressBar).hide()
                }

                else -> Unit
            }

            // Grayscale rendering of the thumbnail follows the item's enabled flag.
            RecyclerUtils.setGrayscale(itemView.findViewById(R.id.ivImg), facialEffectItem.enabled)

            if (effectItem.isMemberRightsEffect()) {
                itemView.findViewById<ImageView>(R.id.ivVipTag).show()
            } else {
                itemView.findViewById<ImageView>(R.id.ivVipTag).hide()
            }

            if (effectItem.isMattingBgVideoRes()) {
                itemView.findViewById<ImageView>(R.id.ivVideoTag).show()
            } else {
                itemView.findViewById<ImageView>(R.id.ivVideoTag).hide()
            }
        }

        // Both listeners capture the item and position at bind time.
        itemView.setOnClickListener {
            onItemClick(facialEffectItem, position)
        }
        itemView.setOnLongClickListener {
            onItemLongClick(it, facialEffectItem, position)
            // Returning true consumes the long press, so the click listener does not also fire.
            true
        }
    }

    /**
     * The default does nothing, so taps are ignored until the fragment assigns a handler;
     * arguments are the item and its position.
     */
    var onItemClick: (Any, Any?) -> Unit = { _, _ -> }

    /**
     * Arguments are the pressed view, the item and its position; the default ignores them.
     */
    var onItemLongClick: (Any, Any?, Any?) -> Unit = { _, _, _ -> }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every row uses the same layout whatever the view type, and the holder also receives
        // host.
        return MattingEffectViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.yy_beauty_layout_cosmetic_dialog_list_item, parent, false), host)
    }

}
