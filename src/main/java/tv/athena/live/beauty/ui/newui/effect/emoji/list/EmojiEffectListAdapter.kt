/*
 * Binds a list of effect items into emoji thumbnail cells. setItems stores the list, refreshes
 * each item's default against the special-effect cache path and redraws every row.
 * onBindViewHolder then paints one cell from the item's effect, its download state and flags read
 * through the holder's callback. Most views are set on both sides of their condition because
 * RecyclerView reuses holders, and a view left untouched would keep the previous item's look.
 * Clicks go to mItemClick, which the owning fragment replaces after creating the adapter.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji.list

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import java.util.Objects
import tv.athena.live.beauty.R
import tv.athena.live.beauty.core.api.IImageLoadProvider
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.ui.business.effect.data.DownLoadType
import unnamed.BeautyManager
import unnamed.CacheDir
import unnamed.EffectItem
import unnamed.EffectUtils
import unnamed.GrayscaleUtils
import unnamed.ItemViewHolder
import unnamed.TextEditClickListener
import unnamed.DialogUtils

/**
 * 表情列表
 */
internal class EmojiEffectListAdapter(private val host: BeautyManager?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    @JvmField
    var items: List<EffectItem>? = null
    /**
     * Receives the clicked item and its bound position; the default does nothing, so a click
     * before a handler is assigned is ignored.
     */
    var mItemClick: (EffectItem, Int) -> Unit = { _, _ -> }

    /**
     * Replaces the whole list and redraws all rows with notifyDataSetChanged rather than diffing,
     * so every visible cell rebinds.
     */
    fun setItems(items: List<EffectItem>) {
        this.items = items

        // The isNotEmpty check only skips the loop; an empty list is still stored and the grid is
        // emptied.
        if (items.isNotEmpty()) {
            // Each item is refreshed against the special-effect cache directory before any bind
            // reads it.
            this.items?.forEach { it.updateDownloadState(CacheDir.SpecialEffectCache) }
        }

        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val viewHolder = holder as ItemViewHolder
        // A null list returns without binding, leaving the holder as it was.
        val item = items?.get(position) ?: return

        val effect = item.effect

        // With no callback, store or image loader the thumbnail is simply not loaded.
        val imageLoadProvider: IImageLoadProvider? = viewHolder.callback?.store?.imageLoadProvider
        imageLoadProvider?.load(effect.thumb, viewHolder.itemView.findViewById<RoundedImageView>(R.id.bad_emoji_img))

        // Items flagged updated get the update background on the top frame; others have it cleared
        // so a reused cell does not keep it.
        if (item.updated) {
            viewHolder.itemView.findViewById<FrameLayout>(R.id.bad_emoji_top).setBackgroundResource(R.drawable.bad_emoji_np_update)
        } else {
            viewHolder.itemView.findViewById<FrameLayout>(R.id.bad_emoji_top).background = null
        }

        val timer = viewHolder.callback?.store?.timerHelper
        // Counts as unlocked only when the flow's current value is exactly true; a null timer or
        // flow reads as false.
        val isUnLockLevel = timer?.isLandscape?.value == true
        // 仅在该状态开启时按是否支持横屏调整透明度
        if (isUnLockLevel) {
            // While unlocked, cells whose effect does not support landscape are dimmed to 0.2
            // alpha and the rest are fully opaque.
            if (!EffectUtils.isSupportLandscape(
                    viewHolder.callback?.provider,
                    effect.id
                )
            ) {
                viewHolder.itemView.findViewById<FrameLayout>(R.id.bad_emoji_top).alpha = 0.2f
            } else {
                viewHolder.itemView.findViewById<FrameLayout>(R.id.bad_emoji_top).alpha = 1f
            }
        } else {
            viewHolder.itemView.findViewById<FrameLayout>(R.id.bad_emoji_top).alpha = 1f
        }

        // The download state is recomputed from the cache path on every bind so the when below
        // reflects the current files.
        item.updateDownloadState(CacheDir.SpecialEffectCache, false, false)

        // Not downloaded shows the start icon, as a lock for level-locked effects or a download
        // arrow otherwise. Downloading shows only the progress bar. Downloaded hides progress and
        // shows the lock only for level-locked effects. Any other type leaves these views as they
        // were.
        when (item.downloadType) {
            DownLoadType.UnDownLoad -> {
                DialogUtils.show(viewHolder.itemView.findViewById<ImageView>(R.id.bad_emoji_center_download_start))
                DialogUtils.hide(viewHolder.itemView.findViewById<ProgressBar>(R.id.bad_emoji_center_download_progress))
                if (effect.isLevelLockedType()) {
                    viewHolder.itemView.findViewById<ImageView>(R.id.bad_emoji_center_download_start)
                        .setImageResource(R.drawable.bad_emoj_lock)
                } else {
                    viewHolder.itemView.findViewById<ImageView>(R.id.bad_emoji_center_download_start)
                        .setImageResource(R.drawable.bad_emoj_download)
                }
            }

            DownLoadType.DownLoading -> {
                DialogUtils.hide(viewHolder.itemView.findViewById<ImageView>(R.id.bad_emoji_center_download_start))
                DialogUtils.show(viewHolder.itemView.findViewById<ProgressBar>(R.id.bad_emoji_center_download_progress))
            }

            DownLoadType.IsDownLoaded -> {
                if (effect.isLevelLockedType()) {
                    DialogUtils.show(viewHolder.itemView.findViewById<ImageView>(R.id.bad_emoji_center_download_start))
                    viewHolder.itemView.findViewById<ImageView>(R.id.bad_emoji_center_download_start)
                        .setImageResource(R.drawable.bad_emoj_lock)
                } else {
                    DialogUtils.hide(viewHolder.itemView.findViewById<ImageView>(R.id.bad_emoji_center_download_start))
                }
                DialogUtils.hide(viewHolder.itemView.findViewById<ProgressBar>(R.id.bad_emoji_center_download_progress))
            }

            else -> {
                // no op
            }
        }

        // 变灰
        val mBadEmojiImg = viewHolder.itemView.findViewById<RoundedImageView>(R.id.bad_emoji_img)
        // Grayscale follows item.ready and is applied to the same thumbnail view loaded above.
        GrayscaleUtils.setGrayscale(mBadEmojiImg, item.ready)

        if (effect.isMemberRightsEffect()) {
            DialogUtils.show(viewHolder.itemView.findViewById<ImageView>(R.id.common_list_item_vip)) // 会员权益角标
        } else {
            DialogUtils.hide(viewHolder.itemView.findViewById<ImageView>(R.id.common_list_item_vip))
        }

        // 美妆、限时特效在非默认模式下显示角标
        if ((effect.isMakeUpType() || effect.isLevelTimeLimitedType()) &&
            viewHolder.callback?.config?.beautyMode != BeautyMode.Default
        ) {
            // Time-limited wins when an effect is both kinds, so a make-up effect that is also
            // time-limited gets the temp mask. The mask shows only outside BeautyMode.Default, and
            // a null callback or config also compares unequal to Default, so it shows then too.
            if (effect.isLevelTimeLimitedType()) {
                viewHolder.itemView.findViewById<ImageView>(R.id.bad_emoji_mask).setImageResource(R.drawable.bad_emoji_masked_temp)
            } else if (effect.isMakeUpType()) {
                viewHolder.itemView.findViewById<ImageView>(R.id.bad_emoji_mask).setImageResource(R.drawable.bad_emoji_masked_vip)
            }
            DialogUtils.show(viewHolder.itemView.findViewById<ImageView>(R.id.bad_emoji_mask))
        } else {
            DialogUtils.hide(viewHolder.itemView.findViewById<ImageView>(R.id.bad_emoji_mask))
        }

        // The listener captures the position given to this bind and is replaced on every rebind.
        viewHolder.itemView.setOnClickListener(TextEditClickListener(this, item, position, 0))
    }


    /**
     * Each holder inflates the thumbnail layout without attaching it to parent and gets the same
     * host passed to the adapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(
            Objects.requireNonNull(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.bad_item_emoji_thumb_list, parent, false)
            ), host
        )
    }
}
