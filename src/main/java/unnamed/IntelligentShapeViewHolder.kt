/*
 * Binds an intelligent-shape effect item into a list row. It sets clickability and dimming from a
 * status flow and a config flag. It then fills the icon view's name, thumbnail and selection, and
 * shows the download icon or the progress bar according to the item's download state. All services
 * come from the optional BeautyManager, so without one the row stays enabled and gets no loader or
 * icon cache.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import tv.athena.live.beauty.ui.business.effect.data.DownLoadType
import tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.FaceEffectItemView
import tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.FaceSimpleIconCacheManage
import tv.athena.live.beauty.R

class IntelligentShapeViewHolder(
    private val containerView: View,
    beautyManager: BeautyManager?
) : BaseEffectViewHolder(containerView, beautyManager) {
    private val iconCacheManage = beautyManager?.store?.getResourceAdapter()
    private val statusImageLoader = beautyManager?.store?.getImageLoadProvider()
    private val state = beautyManager?.store?.getTimerHelper()
    /**
     * Defaults to true when there is no manager or config, so the row is enabled unless the config
     * turns it off.
     */
    private val isEnable = beautyManager?.config?.enableIntelligentShape ?: true

    /**
     * Items of any other type are ignored, and the row keeps whatever it showed before.
     */
    override fun bindItem(item: EffectListItem) {
        if (item is EffectListItem.IntelligentShapeEffectItem) {
            handleIntelligentShape(item)
        }
    }

    private fun handleIntelligentShape(shapeItem: EffectListItem.IntelligentShapeEffectItem) {
        itemView.tag = "IntelligentShapeViewHolder"
        // The row is locked only while the live-status holder's input-lock (link-mic) flow is
        // exactly true; a missing holder means unlocked. (The input lock is the holder's only
        // lock-like flow.)
        val isRequesting = state?.getInputLockFlow()?.value == true
        itemView.isClickable = !isRequesting && isEnable
        // Non-clickable rows are drawn at 0.2 alpha, for example while a request is running or
        // when the feature is disabled.
        itemView.alpha = if (itemView.isClickable) 1f else 0.2f
        val iconView = itemView.findViewById<FaceEffectItemView>(R.id.dyf_beauty_effect_list_item_icon)
        BeautyLog.logInfo(
            "IntelligentShapeViewHolder",
            "handleIntelligent: ${shapeItem}, viewSize=${itemView.width}, ${itemView.height}"
        )
        val shapeEffect = shapeItem.effect
        iconView.name = shapeEffect.name
        if (callback?.config?.hiddeFaceItemName == true) {
            iconView.setNameVisible(View.GONE)
        } else {
            iconView.setNameVisible(View.VISIBLE)
        }
        // The cached drawable is the placeholder while the selected or normal thumbnail loads. A
        // missing thumbnail URL becomes an empty string.
        val defaultImage = FaceSimpleIconCacheManage.getDrawable(shapeEffect.id, shapeItem.isSelected)
        if (shapeItem.isSelected) {
            iconView.loadIconWithPlaceholder(statusImageLoader, shapeEffect.selectedThumb ?: "", defaultImage)
        } else {
            iconView.loadIconWithPlaceholder(statusImageLoader, shapeEffect.normalThumb ?: "", defaultImage)
        }
        if (shapeItem.downloadState == DownLoadType.UnDownLoad) {//只进行一次检查，后续的下载状态需要自己修改
            val maskPath = CacheDir.ShapeCache
            // checkHasDownLoad is given the shape cache the intelligent-shape effects load from, and
            // its outcome is read back from hasDownload to choose IsDownLoaded or UnDownLoad.
            shapeEffect.checkHasDownLoad(maskPath)
            shapeItem.downloadState =
                if (shapeEffect.hasDownload) DownLoadType.IsDownLoaded else DownLoadType.UnDownLoad
        }
        // UnDownLoad shows the download icon, DownLoading shows only the progress bar and
        // IsDownLoaded hides both. Any other state leaves both views as they were.
        when (shapeItem.downloadState) {
            DownLoadType.UnDownLoad -> {
                DialogUtils.show(itemView.findViewById<ImageView>(R.id.dyf_beauty_effect_list_item_download_res_icon))
                DialogUtils.hide(itemView.findViewById<ProgressBar>(R.id.dyf_beauty_effect_list_item_download_progress))
            }
            DownLoadType.DownLoading -> {
                DialogUtils.hide(itemView.findViewById<ImageView>(R.id.dyf_beauty_effect_list_item_download_res_icon))
                DialogUtils.show(itemView.findViewById<ProgressBar>(R.id.dyf_beauty_effect_list_item_download_progress))
            }
            DownLoadType.IsDownLoaded -> {
                DialogUtils.hide(itemView.findViewById<ImageView>(R.id.dyf_beauty_effect_list_item_download_res_icon))
                DialogUtils.hide(itemView.findViewById<ProgressBar>(R.id.dyf_beauty_effect_list_item_download_progress))
            }
            else -> {}
        }
        iconView.updateSelectedState(iconCacheManage, shapeItem.isSelected)
        // A title mode is mapped only when the panel state's channel config provides one;
        // otherwise null is passed.
        val shapeTitleSMode = callback?.store?.getBeautyPanelState()?.channelConfig?.beautyItemTitleShowMode
        iconView.setShapeTitleShowMode(shapeTitleSMode?.let { ShapeTitleMapper.toShowMode(it) })
    }

    companion object {
        const val ITEM_TYPE = 0
    }
}
