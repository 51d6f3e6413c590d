/*
 * Binds one row of the beauty-shape list: for a topic or beauty effect item it sets the title
 * mode, selection state, name, icon and member badge on the row's effect view. Both item kinds go
 * through the same steps, except that only topic rows tag the view and also blank the name when
 * names are hidden. The factory inflates the row and sizes it for the current orientation before
 * wrapping it in a holder.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import tv.athena.live.beauty.ui.bridge.getCommonSingleService
import tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.FaceEffectItemView
import tv.athena.live.beauty.R

/**
 * 美颜-美型列表的ViewHolder
 */
class FaceAdjustViewHolder(
    view: View,
    beautyManager: BeautyManager?,
) : BaseEffectViewHolder(view, beautyManager) {

    companion object {
        const val VIEW_TYPE = 0
    }

    /**
     * Both are null when no manager or store is given; they are read once, at construction.
     */
    val resourceAdapter = beautyManager?.store?.resourceAdapter
    val imageProvider = beautyManager?.store?.imageLoadProvider

    override fun bindItem(item: EffectListItem) {
        // Local copy of the inherited callback, so the whole bind uses one value.
        val callback = callback
        if (item is EffectListItem.TopicEffectItem) {
            itemView.tag = "FaceAdjustListViewHolder"
            // Shadows the holder's itemView with the inner effect view; the badge lookups below
            // use this.itemView to reach the row root.
            val itemView = itemView.findViewById<FaceEffectItemView>(R.id.effect_item)
            // Null when any link in the chain is missing, and the title mode is then set to null.
            itemView.setShapeTitleShowMode(
                callback?.store?.beautyPanelState?.channelConfig?.beautyItemTitleShowMode?.let { ShapeTitleMapper.toShowMode(it) })

            val isSelected = item.isSelected
            val faceEffect = item.effect
            itemView.updateSelectedState(resourceAdapter, isSelected)
            itemView.name = faceEffect.name
            // Only an explicit true hides the name; a null callback or config shows it. In this
            // branch the text is also cleared.
            if (callback?.config?.hiddeFaceItemName == true) {
                itemView.setNameVisible(View.GONE)
                itemView.name = ""
            } else {
                itemView.setNameVisible(View.VISIBLE)
            }

            // Used items show the selected artwork and other items the normal one; a remote thumb
            // is preferred, and a null or empty URL falls back to the local resource.
            if (item.isUsed) {
                if (faceEffect.selectedThumb.isNullOrEmpty()) {
                    itemView.setIconRes(faceEffect.localSelectRes)
                } else {
                    itemView.loadIcon(imageProvider, faceEffect.selectedThumb ?: "")
                }
            } else {
                if (faceEffect.normalThumb.isNullOrEmpty()) {
                    itemView.setIconRes(faceEffect.localRes)
                } else {
                    itemView.loadIcon(imageProvider, faceEffect.normalThumb ?: "")
                }
            }
            // The purchase badge shows only for member-rights effects.
            if (faceEffect.isMemberRightsEffect()) {
                this.itemView.findViewById<ImageView>(R.id.purchase_image).show()
            } else {
                this.itemView.findViewById<ImageView>(R.id.purchase_image).hide()
            }
        }

        // Same binding as above, but the name text is kept when hidden and the view tag is not
        // set.
        if (item is EffectListItem.BeautyEffectItem) {
            val itemView = itemView.findViewById<FaceEffectItemView>(R.id.effect_item)
            itemView.setShapeTitleShowMode(
                callback?.store?.beautyPanelState?.channelConfig?.beautyItemTitleShowMode?.let { ShapeTitleMapper.toShowMode(it) })

            val isSelected = item.isSelected
            val faceEffect = item.effect
            itemView.updateSelectedState(resourceAdapter, isSelected)
            itemView.name = faceEffect.name
            if (callback?.config?.hiddeFaceItemName == true) {
                itemView.setNameVisible(View.GONE)
            } else {
                itemView.setNameVisible(View.VISIBLE)
            }

            if (item.isUsed) {
                if (faceEffect.selectedThumb.isNullOrEmpty()) {
                    itemView.setIconRes(faceEffect.localSelectRes)
                } else {
                    itemView.loadIcon(imageProvider, faceEffect.selectedThumb ?: "")
                }
            } else {
                if (faceEffect.normalThumb.isNullOrEmpty()) {
                    itemView.setIconRes(faceEffect.localRes)
                } else {
                    itemView.loadIcon(imageProvider, faceEffect.normalThumb ?: "")
                }
            }
            if (faceEffect.isMemberRightsEffect()) {
                this.itemView.findViewById<ImageView>(R.id.purchase_image).show()
            } else {
                this.itemView.findViewById<ImageView>(R.id.purchase_image).hide()
            }
        }

    }

    object Factory {
        @JvmStatic
        fun create(parent: ViewGroup, beautyManager: BeautyManager?): FaceAdjustViewHolder {
            val itemView = parent.inflateView(R.layout.item_effect_face_adjust, parent, false)
            // In landscape the row gets a fixed width of 58 dp in pixels and no start margin;
            // otherwise width and height both wrap content.
            if (getCommonSingleService().isLandscape()) {
                // The cast assumes the inflated view already carries RecyclerView params.
                val layoutParams = itemView.layoutParams as RecyclerView.LayoutParams
                layoutParams.width = 58.dpToPxInt()
                layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT
                layoutParams.marginStart = 0
                itemView.layoutParams = layoutParams
            } else {
                // Only width and height change here, so the plain ViewGroup params are enough and
                // any margins from inflation remain.
                val layoutParams = itemView.layoutParams as ViewGroup.LayoutParams
                layoutParams.width = RecyclerView.LayoutParams.WRAP_CONTENT
                layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT
                itemView.layoutParams = layoutParams
            }
            return FaceAdjustViewHolder(itemView, beautyManager)
        }
    }
}
