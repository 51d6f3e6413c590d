/*
 * Binds a list of EffectItem filters into RecyclerView rows, each drawn by a ResourceViewHolder
 * whose layout depends on whether commonSingleService reports the new UI. setItems replaces the
 * list, refreshes each item's download state against CacheDir.FilterCache and redraws everything.
 * onBindViewHolder then sets each row's thumbnail, title, VIP badge, selection background,
 * download icon or progress bar, and text colour from the item's fields. A tap on a row goes to
 * the replaceable mItemClick callback with the item and its position, so the hosting screen
 * decides what a selection does.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.filter

import android.graphics.Color
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import tv.athena.live.beauty.R
import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.ui.business.effect.data.DownLoadType
import unnamed.BeautyManager
import unnamed.CacheDir
import unnamed.DialogUtils
import unnamed.EffectDefaults
import unnamed.EffectItem
import unnamed.RecyclerUtils
import unnamed.ResourceViewHolder
import unnamed.inflate

internal class FilterEffectAdapter(private val beautyManager: BeautyManager?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until setItems is first called; until then getItemCount reports 0 and onBindViewHolder
     * returns early.
     */
    private var items: List<EffectItem>? = null

    /**
     * Defaults to a no-op, so a click before a host assigns a handler does nothing;
     * FilterEffectFragment replaces it in onViewCreated.
     */
    var mItemClick: Function2<EffectItem, Int, Unit> = { _, _ ->
    }

    fun setItems(items: List<EffectItem>) {
        this.items = items
        // An empty list skips the state refresh but still clears the rows through
        // notifyDataSetChanged.
        if (items.isNotEmpty()) {
            this.items?.forEach {
                it.updateDownloadState(CacheDir.FilterCache, false)
            }
        }
        // Every row is redrawn because the whole list, including each item's download state, may
        // have changed.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as ResourceViewHolder
        val adapter = vh.resourceAdapter

        val itemList = items ?: return
        val item = itemList[position]

        // Rows are forced to wrap their content whichever layout was inflated, so a row's size
        // comes from its thumbnail and title.
        val layoutParams = vh.itemView.layoutParams as ViewGroup.LayoutParams

        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        vh.itemView.layoutParams = layoutParams

        val itemEffect = item.effect
        val itemReady = item.ready
        // An id of 0 or below marks the built-in none entry: it gets the cancel drawable instead
        // of a loaded thumbnail and its VIP badge is always hidden.
        if (itemEffect.id <= 0) {
            //默认增加"无"滤镜
            vh.itemView.findViewById<RoundedImageView>(R.id.filter_item_view_image)
                .setImageResource(R.drawable.bt_cancel_bg)

            // A hiddenFilterTitle of 1 blanks the title; any other value, or no manager,
            // shows the label.
            if (beautyManager?.config?.hiddenFilterTitle == 1) {
                vh.itemView.findViewById<TextView>(R.id.filter_item_view_text).text = ""
            } else {
                vh.itemView.findViewById<TextView>(R.id.filter_item_view_text).text =
                    vh.itemView.context.getString(R.string.bt_none)
            }

            DialogUtils.hide(vh.itemView.findViewById<ImageView>(R.id.iv_vip))
        } else {
            vh.imageLoader?.load(
                itemEffect.thumb,
                vh.itemView.findViewById<RoundedImageView>(R.id.filter_item_view_image)
            )
            if (beautyManager?.config?.hiddenFilterTitle == 1) {
                vh.itemView.findViewById<TextView>(R.id.filter_item_view_text).text = ""
            } else {
                vh.itemView.findViewById<TextView>(R.id.filter_item_view_text).text =
                    itemEffect.name
            }

            if (itemEffect.isMemberRightsEffect()) {
                DialogUtils.show(vh.itemView.findViewById<ImageView>(R.id.iv_vip))
            } else {
                DialogUtils.hide(vh.itemView.findViewById<ImageView>(R.id.iv_vip))
            }
        }

        // isUpdated gets the highlighted frame; the else branch clears the background so a
        // recycled view does not keep the previous row's highlight.
        if (item.updated) {
            vh.itemView.findViewById<FrameLayout>(R.id.filter_item_view_fl)
                .setBackgroundResource(R.drawable.bt_effect_item_select_bg)
        } else {
            vh.itemView.findViewById<FrameLayout>(R.id.filter_item_view_fl).background = null
        }

        // Download state is refreshed on every bind, before downloadType is read below, so the
        // icon and progress bar follow the latest state.
        item.updateDownloadState(CacheDir.FilterCache, false, false)

        // Any other download type leaves both views as the recycled row had them.
        when (item.downloadType) {
            DownLoadType.UnDownLoad -> {
                DialogUtils.show(vh.itemView.findViewById<ImageView>(R.id.iv_download_icon))
                DialogUtils.hide(vh.itemView.findViewById<ProgressBar>(R.id.progressBar))
            }
            DownLoadType.DownLoading -> {
                DialogUtils.hide(vh.itemView.findViewById<ImageView>(R.id.iv_download_icon))
                DialogUtils.show(vh.itemView.findViewById<ProgressBar>(R.id.progressBar))
            }
            DownLoadType.IsDownLoaded -> {
                DialogUtils.hide(vh.itemView.findViewById<ImageView>(R.id.iv_download_icon))
                DialogUtils.hide(vh.itemView.findViewById<ProgressBar>(R.id.progressBar))
            }
            else -> {
            }
        }

        //如果是“无”效果的话，就不显示下载按钮
        if (EffectDefaults.isNoneEffect(itemEffect)) {
            DialogUtils.hide(vh.itemView.findViewById<ImageView>(R.id.iv_download_icon))
        }

        val image = vh.itemView.findViewById<RoundedImageView>(R.id.filter_item_view_image)
        // itemReady drives the grayscale and the text colour: a not-ready item always gets grey
        // text, a ready one takes the selected or normal colour from textColors, and a null
        // textColors leaves the colour unchanged.
        RecyclerUtils.setGrayscale(image, itemReady)
        val text = vh.itemView.findViewById<TextView>(R.id.filter_item_view_text)
        val isCurrentUpdateItem = item.updated
        val colors = vh.resourceAdapter
        if (itemReady) {
            colors?.let {
                val textColor =
                    if (isCurrentUpdateItem) {
                        it.selectedTextColor()
                    } else {
                        it.normalTextColor()
                    }
                text.setTextColor(textColor)
            }
        } else {
            text.setTextColor(Color.GRAY)
        }

        // The listener captures this item and position at bind time; each rebind replaces it.
        vh.itemView.setOnClickListener {
            mItemClick.invoke(item, position)
        }
    }

    /**
     * The new-UI flag is read each time a row is created, and beautyManager is handed to every
     * holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val them = commonSingleService()
        return ResourceViewHolder(
            if (them.isNewUi())
                parent.inflate(R.layout.bt_effect_filter_item_view_new_ui, parent, false)
            else
                parent.inflate(R.layout.bt_effect_filter_item_view, parent, false), beautyManager
        )
    }

}
