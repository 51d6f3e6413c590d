/*
 * Binds topic-effect download items in an effect list and ignores any other item type. Each bind
 * fills in the name, icon, member badge and selection state, and settles the download state
 * lazily. The resource adapter and image loader are fetched once from the listener's core when the
 * holder is built, then reused on every bind.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import tv.athena.live.beauty.ui.business.effect.data.DownLoadType
import tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.FaceEffectItemView
import tv.athena.live.beauty.R

class TopicDownloadViewHolder(itemView: View, listener: BeautyManager?) :
    BaseEffectViewHolder(itemView, listener) {

    val resourceAdapter = listener?.store?.resourceAdapter
    val imageLoader = listener?.store?.imageLoadProvider

    override fun bindItem(r: EffectListItem) {
        val item = r as? EffectListItem.TopicEffectDownloadItem ?: return
        itemView.tag = "TopicDownloadListViewHolder"

        val faceEffectItemView = itemView.findViewById<FaceEffectItemView>(R.id.fev_download_list)
        val clItem = itemView.findViewById<ConstraintLayout>(R.id.cl_effect_download_item_container)

        clItem.show()
        val effect = item.effect
        faceEffectItemView.name = effect.name
        // Names are hidden only when the manager's config flag is true; a null manager or
        // config keeps them visible.
        faceEffectItemView.setNameVisible(
            if (callback?.config?.hiddeFaceItemName == true) View.GONE else View.VISIBLE
        )

        val normalThumb = effect.normalThumb?: ""
        faceEffectItemView.loadIcon(imageLoader, normalThumb)

        // 会员标识
        val vipIv = itemView.findViewById<ImageView>(R.id.stick_vip)
        if (effect.isMemberRightsEffect()) {
            vipIv.show()
        } else {
            vipIv.hide()
        }

        // 更新下载状态
        if (item.downloadState == DownLoadType.UnDownLoad) {
            // Only items still marked UnDownLoad are checked again; the result is written back to
            // the item, so a downloaded item skips the check on later binds.
            effect.checkHasDownLoad(CacheDir.ShapeCache)
            item.downloadState = if (effect.hasDownload) {
                DownLoadType.IsDownLoaded
            } else {
                DownLoadType.UnDownLoad
            }
        }

        faceEffectItemView.updateSelectedState(resourceAdapter, item.isSelected)

        // 设置特效标题位置
        val shapeTitleShowMode = callback?.store?.beautyPanelState?.channelConfig?.beautyItemTitleShowMode
        // The mode is null when the listener, provider or channel config is missing, and null is
        // passed to the setter unchanged.
        faceEffectItemView.setShapeTitleShowMode(
            shapeTitleShowMode?.let { ShapeTitleMapper.toShowMode(it) }
        )
    }

    companion object {
        const val viewType = 0
    }
}
