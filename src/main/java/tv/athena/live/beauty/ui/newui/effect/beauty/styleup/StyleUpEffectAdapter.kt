/*
 * Shows StyleUp effect items in a RecyclerView and reports taps through mItemClick. setItems
 * stores the list, runs EffectItem.refreshDefault on each entry against the StyleUp cache
 * directory and redraws every row. onBindViewHolder draws each row from its item and from the
 * holder's manager and resources, recomputing the download state on every bind. A tap calls
 * mItemClick first; for an updated item it then resets that item and redraws the whole list.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.styleup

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
import unnamed.CommonHelpers
import unnamed.EffectDefaults
import unnamed.EffectItem
import unnamed.StyleUpViewHolder
import tv.athena.live.beauty.ui.newui.utils.hide
import unnamed.setGrayscale
import tv.athena.live.beauty.ui.newui.utils.show

/**
 *
 * <p>美颜面板 StyleUp 效果适配器</p >
 *
 */
class StyleUpEffectAdapter(
    val config: BeautyManager?,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until setItems is first called, so getItemCount reports 0 before then.
     */
    private var items: List<EffectItem>? = null

    /**
     * Starts as a no-op, so taps before a listener is assigned do nothing. It receives the tapped
     * item and the position captured when the row was bound.
     */
    var mItemClick: ((EffectItem, Int) -> Unit) = {
            _, _ ->
    }

    fun setItems(data: List<EffectItem>) {
        items = data
        if (data.isNotEmpty()) {
            items?.forEach { effect ->
                effect.updateDownloadState(CacheDir.StyleUpCache)
            }
        }
        this.notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as StyleUpViewHolder
        val manager = holder.manager
        val item = items?.get(position) ?: return
        val itemView = holder.itemView
        (itemView.layoutParams as ViewGroup.LayoutParams).apply {
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            itemView.layoutParams = this
        }
        val effect = item.effect
        val isReady = item.ready
        //空白选择
        if (EffectDefaults.isDefaultEffect(effect)) {
            // A hiddenStyleUpTitle of exactly 1 blanks the title. Any other value, or a missing
            // manager or config, shows the none label.
            if(manager?.config?.hiddenStyleUpTitle == 1){
                itemView.findViewById<TextView>(R.id.effectTitle).text = ""
            }else{
                itemView.findViewById<TextView>(R.id.effectTitle).text =
                    itemView.context.getString(R.string.handsomely_none)
            }
            itemView.findViewById<RoundedImageView>(R.id.effectThumb).setImageResource(R.drawable.bg_button_none)
            itemView.findViewById<FrameLayout>(R.id.rim).background = null
            itemView.findViewById<ImageView>(R.id.vipLogo).hide()
        } else {
            // 效果项效果图
            holder.imageLoader?.load(effect.thumb, itemView.findViewById<RoundedImageView>(R.id.effectThumb))
            // 效果项名称
            if(manager?.config?.hiddenStyleUpTitle == 1){
                itemView.findViewById<TextView>(R.id.effectTitle).text = ""
            }else{
                itemView.findViewById<TextView>(R.id.effectTitle).text = effect.name
            }

            // VIP标记
            if (effect.isMemberRightsEffect()) {
                itemView.findViewById<ImageView>(R.id.vipLogo).show()
            } else {
                itemView.findViewById<ImageView>(R.id.vipLogo).hide()
            }
        }
        // This runs after both branches, so the rim is decided here for every item, including the
        // default one whose rim was cleared above.
        if (item.updated) {
            itemView.findViewById<FrameLayout>(R.id.rim).setBackgroundResource(R.drawable.bg_effect_updated_dot) //更新标记
        } else {
            itemView.findViewById<FrameLayout>(R.id.rim).background = null
        }
        // The download state is recomputed from the cache directory before downloadType is read
        // below, so a recycled row reflects the item it now shows.
        item.updateDownloadState(CacheDir.StyleUpCache, false, false)
        // Only the three listed states change the indicators. Any other value leaves both
        // indicators as the recycled row had them.
        when (item.downloadType) {
            DownLoadType.UnDownLoad -> {
                itemView.findViewById<ImageView>(R.id.downloading).show()
                itemView.findViewById<ProgressBar>(R.id.progressBar).hide()
            }
            DownLoadType.DownLoading -> {
                itemView.findViewById<ImageView>(R.id.downloading).hide()
                itemView.findViewById<ProgressBar>(R.id.progressBar).show()
            }
            DownLoadType.IsDownLoaded -> {
                itemView.findViewById<ImageView>(R.id.downloading).hide()
                itemView.findViewById<ProgressBar>(R.id.progressBar).hide()
            }
            else -> {}
        } //默认选项 不显示下载状态
        // This must come after the when. The default entry can still fall into UnDownLoad, and
        // this hides the download icon that branch showed.
        if (EffectDefaults.isDefaultEffect(effect)){
            itemView.findViewById<ImageView>(R.id.downloading).hide()
        }

        //灰度
        itemView.findViewById<RoundedImageView>(R.id.effectThumb).setGrayscale(isReady)
        //文字颜色
        val textView = itemView.findViewById<TextView>(R.id.effectTitle)
        val config = holder.resources
        // A ready item takes its colour from the holder's resources: the selected colour when
        // updated, otherwise the normal one. An item that is not ready is always gray.
        if (isReady) {
            if (config != null) {
                textView.setTextColor(
                    if (item.updated) config.selectedTextColor() else config.normalTextColor(),
                )
            }
        } else {
            textView.setTextColor(Color.GRAY)
        }

        // 效果选择点击处理
        itemView.setOnClickListener {
            // The listener runs before updateDefaultState, so it still sees the item's current
            // updated flag. The position is the one captured at bind time.
            mItemClick.invoke(item, position)
            if (item.updated) {
                item.updated = false
                this.notifyDataSetChanged()
            }}
    }

    /**
     * itemType is not used. Every row comes from one of two layouts chosen by the new UI flag, and
     * each holder receives the adapter's config.
     */
    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        itemType: Int
    ): RecyclerView.ViewHolder {
        val itemView =
            if (commonSingleService().isNewUiEnabled()) {
                CommonHelpers.inflateView(viewGroup, R.layout.yyui_dy_beauty_view_style_effect_item, viewGroup, false)
            } else {
                CommonHelpers.inflateView(viewGroup, R.layout.yyui_dy_beauty_view_style_effect_item_old_ui, viewGroup, false)
            }
        return StyleUpViewHolder(itemView, config)
    }
}
