/*
 * Binds the picker dialog's LivePlatformConfigItem rows into a RecyclerView. Each row shows an icon, a title and
 * a status text. The item's authorized flag decides which of the two listeners a tap reaches:
 * authorized rows expose only a revoke button, while unauthorized rows can be tapped as a whole to
 * authorize. The row's content description joins the title, the status and, when the item is
 * authorized, an extra suffix.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.yy.yycampro.home.databinding.ItemNewRtmpPickerBinding
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.LivePlatformConfigItem
import com.yy.yycampro.home.R

class PickerItemAdapter(
    var items: List<LivePlatformConfigItem>,
    val revokeListener: (LivePlatformConfigItem, Int) -> Unit,
    val authorizeListener: (LivePlatformConfigItem, Int) -> Unit
) : RecyclerView.Adapter<PickerItemAdapter.PickerViewHolder>() {
    
    /**
     * Holds the generated binding so onBindViewHolder can reach the row's views without lookups.
     */
    inner class PickerViewHolder(val binding: ItemNewRtmpPickerBinding) : RecyclerView.ViewHolder(binding.root)
    
    override fun getItemCount(): Int = items.size
    
    override fun onBindViewHolder(holder: PickerViewHolder, position: Int) {
        val item = items[position]
        val binding = holder.binding
        val iconRes = item.iconRes
        val status = item.statusText
        val isAuthorized = item.authorized
        val iconUrl = item.iconUrl
        val title = item.title
        
        // 加载图标
        if (iconRes != 0) {
            binding.secondImage.setImageResource(iconRes)
        } else if (iconUrl.isNotBlank()) {
            // 按地址加载图标
            ImageLoadUtils.loadImageWithPlaceholder(binding.secondImage, iconUrl)
        } else {
            // Reached only when iconRes is 0 and iconUrl is blank; if resolveIconId returns null,
            // the default auth icon is used.
            val iconResource = RtmpPlatforms.resolveIconId(item.platform, title) ?: R.drawable.icon_rtmp_auth_normal
            binding.secondImage.setImageResource(iconResource)
        }
        
        // 设置标题和状态
        binding.secondText.text = title
        binding.firstText.text = status
        
        // 根据授权状态设置UI
        if (isAuthorized) {
            // 已授权状态
            binding.firstImage.visibility = View.GONE
            binding.thirdImage.visibility = View.VISIBLE
            binding.pickerLayout.alpha = 1f  // 授权后不变色
            
            // 整项不可点击
            binding.pickerLayout.isEnabled = false
            // Holders are recycled, so each branch sets both click listeners and both visibilities
            // explicitly; otherwise a row could keep the previous item's handler.
            binding.pickerLayout.setOnClickListener(null)
            
            // 设置第三个按钮点击事件
            binding.thirdImage.setOnClickListener {
                // Passes the item captured at bind time, not a lookup by position.
                revokeListener(item, position)
            }
        } else {
            // 未授权状态
            binding.firstImage.visibility = View.VISIBLE
            binding.thirdImage.visibility = View.GONE
            binding.pickerLayout.alpha = 1f
            
            // 整项可点击
            binding.pickerLayout.isEnabled = true
            binding.pickerLayout.setOnClickListener {
                authorizeListener(item, position)
            }
            
            // 确保第三个按钮没有点击事件
            binding.thirdImage.setOnClickListener(null)
        }
        
        // 设置内容描述
        holder.binding.pickerLayout.contentDescription = "$title ${binding.firstText.text}" +
            if (isAuthorized) " 解除授权" else ""
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PickerViewHolder {
        val binding = ItemNewRtmpPickerBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PickerViewHolder(binding)
    }
}
