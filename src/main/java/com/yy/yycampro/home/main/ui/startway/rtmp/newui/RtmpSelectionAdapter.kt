/*
 * Shows selectable stream targets plus an add tile through ListAdapter, which diffs each submitted
 * list of TileEvent. Tile rows show a platform icon, name, a settings or OBS button, an
 * optional red dot, a status URL, a label and a spinner. AddTile rows show a labelled add
 * button. Row taps go to onItemClick, the small button to onTargetSelected and the add tile to
 * onAddTileClick, each with the tile as bound at that moment.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import com.yy.yycampro.home.databinding.ItemNewRtmpAddTileBinding
import com.yy.yycampro.home.databinding.ItemNewRtmpTargetBinding
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpItemData
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.data.NewRtmpStatusStyle
import unnamed.ClickHandler
import unnamed.ImageLoadUtils
import unnamed.NewRtmpTileUiState
import unnamed.PresetClickDispatcher
import unnamed.RtmpPlatforms

class RtmpSelectionAdapter : androidx.recyclerview.widget.ListAdapter<TileEvent, androidx.recyclerview.widget.RecyclerView.ViewHolder>(DIFF_CALLBACK) {
    companion object {
        const val ITEM_TYPE = 0
        /**
         * Target tiles match by platform id, and any two add tiles match each other, so the add
         * tile is rebound rather than removed and reinserted. Contents compare with equals, so a
         * changed field on the same id rebinds in place.
         */
        val DIFF_CALLBACK = object : androidx.recyclerview.widget.DiffUtil.ItemCallback<TileEvent>() {
            override fun areItemsTheSame(oldItem: TileEvent, newItem: TileEvent): Boolean {
                return if (oldItem is TileEvent.Tile && newItem is TileEvent.Tile) {
                    oldItem.state.item.id == newItem.state.item.id
                } else if (oldItem is TileEvent.AddTile && newItem is TileEvent.AddTile) {
                    true
                } else {
                    false
                }
            }

            override fun areContentsTheSame(oldItem: TileEvent, newItem: TileEvent): Boolean {
                return oldItem == newItem
            }
        }
    }

    
    
    /**
     * Called with the tile's state when the tile body is tapped (PresetClickDispatcher mode 0).
     */
    var onItemClick: ((NewRtmpTileUiState) -> Unit)? = null

    
    /**
     * Called with the tile's state when its small settings or OBS button is tapped (mode 1).
     */
    var onTargetSelected: ((NewRtmpTileUiState) -> Unit)? = null

    
    /**
     * Called when the add tile's button is tapped.
     */
    @JvmField
    var onAddTileClick: (() -> Unit)? = null

    /**
     * View type 0 is for target tiles and 1 for the add tile. onCreateViewHolder maps any value
     * other than 1 to the target layout.
     */
    override fun getItemViewType(position: Int): Int {
        val event = getItem(position)
        return when (event) {
            is TileEvent.Tile -> ITEM_TYPE  
            is TileEvent.AddTile -> 1  
        }
    }

    override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        val inflater = android.view.LayoutInflater.from(parent.context)
        return when (viewType) {
            1 -> {
                val binding = java.util.Objects.requireNonNull(
                    com.yy.yycampro.home.databinding.ItemNewRtmpAddTileBinding.inflate(
                        inflater,
                        parent,
                        false,
                    ),
                )
                AddTileViewHolder(binding)
            }
            else -> {
                val binding = java.util.Objects.requireNonNull(ItemNewRtmpTargetBinding.inflate(inflater, parent, false))
                SelectionTargetViewHolder(binding)
            }
        }
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        val event = getItem(position)
        when (event) {
            is TileEvent.Tile -> {
                val vh = holder as SelectionTargetViewHolder
                val state = event.state
                val platform = state.item
                val isSelected = state.selected
                val binding = vh.binding

                
                val enabled = state.editEnabled
                val selectedUrl = state.statusText
                val selectedLabel = state.subText
                // Set on every bind, so a recycled tile never keeps the previous row's selected
                // state.
                binding.contentLayout.isSelected = isSelected  

                
                val iconRes = platform.icon
                // A nonzero local id is tried first. A missing resource is caught, logged with the
                // id in hex and replaced by the plus icon. Otherwise the remote URL is used, then
                // the RtmpPlatforms lookup with the same fallback.
                if (iconRes != 0) {
                    val srcObj = platform.icon
                    if (srcObj != 0) {
                        val resId = platform.icon.toInt()
                        try {
                            binding.secondImage.setImageResource(resId)
                        } catch (e: android.content.res.Resources.NotFoundException) {
                            tv.athena.klog.api.KLog.w("NewRtmpTargetAdapter", "icon 0x${Integer.toHexString(resId)} not found")
                            binding.secondImage.setImageResource(
                                com.yy.yycampro.home.R.drawable.icon_btn_live_plus_big,
                            )
                        }
                    } else {
                        binding.secondImage.setImageResource(
                            com.yy.yycampro.home.R.drawable.icon_btn_live_plus_big,
                        )
                    }
                } else if (platform.remoteIcon.isNotBlank()) {
                    ImageLoadUtils.loadImageWithPlaceholder(
                        binding.secondImage,
                        platform.remoteIcon,
                    )
                } else {
                    val iconResId = RtmpPlatforms.resolveIconId(
                        platform.id,
                        platform.streamName,
                    ) ?: com.yy.yycampro.home.R.drawable.icon_btn_live_plus_big
                    binding.secondImage.setImageResource(iconResId)
                }

                
                binding.firstText.text = platform.displayName
                // The OBS icon replaces the settings icon for OBS targets. Disabled tiles dim this
                // button to half alpha and disable it, so taps on it do not reach
                // onTargetSelected.
                binding.firstImage.setImageResource(
                    if (state.isObs) {
                        com.yy.yycampro.home.R.drawable.icon_btn_living_obs
                    } else {
                        com.yy.yycampro.home.R.drawable.icon_btn_set
                    },
                )
                binding.firstImage.alpha = if (enabled) 1f else 0.5f
                binding.firstImage.isEnabled = enabled

                
                val status = state.statusStyle
                // The red dot is set in both branches so recycled tiles do not inherit it.
                if (state.showRedDot) {
                    binding.shapeImage.visibility = android.view.View.VISIBLE
                } else {
                    binding.shapeImage.visibility = android.view.View.GONE
                }

                
                
                
                
                // && binds tighter than ||, so the URL line shows only when there is text and the
                // style is SUCCESS or FAILED. For example, RECONNECTING with a URL stays hidden.
                if (selectedUrl.isNullOrEmpty() || status != NewRtmpStatusStyle.SUCCESS && status != NewRtmpStatusStyle.FAILED) {
                    binding.secondText.visibility = android.view.View.GONE
                } else {
                    binding.secondText.visibility = android.view.View.VISIBLE
                    binding.secondText.text = selectedUrl
                    val colorRes = when (status) {
                        NewRtmpStatusStyle.FAILED -> com.yy.yycampro.home.R.color.color_text_danger
                        else -> com.yy.yycampro.home.R.color.color_text_tertiary
                    }
                    // One colour drives both the text and the background tint: the danger colour
                    // for FAILED, the tertiary colour for SUCCESS.
                    val color = androidx.core.content.ContextCompat.getColor(vh.itemView.context, colorRes)
                    binding.secondText.setTextColor(color)
                    binding.secondText.backgroundTintList = android.content.res.ColorStateList.valueOf(color)
                }

                
                if (selectedLabel.isNullOrEmpty()) {
                    binding.thirdText.visibility = android.view.View.GONE
                } else {
                    binding.thirdText.visibility = android.view.View.VISIBLE
                    binding.thirdText.text = selectedLabel
                }

                
                binding.progressBar.visibility = if (state.loading) {
                    android.view.View.VISIBLE
                } else {
                    android.view.View.GONE
                }

                
                // Spoken text joins the name, the status URL if non-null, and the selected or
                // unselected word with full-width commas. For example, name "A", a null URL and
                // selected give "A，已选择".
                val sb = StringBuilder()
                sb.append(platform.displayName)
                if (selectedUrl != null) {
                    sb.append("，").append(selectedUrl)
                }
                sb.append("，").append(if (isSelected) "已选择" else "未选择")
                binding.contentLayout.contentDescription = sb.toString()

                
                // Listeners are reassigned on every bind, so the captured platform matches the row
                // now shown.
                binding.contentLayout.setOnClickListener(PresetClickDispatcher(this, state))

                
                binding.firstImage.setOnClickListener(PresetClickDispatcher(state, this))
            }
            is TileEvent.AddTile -> {
                val vh = holder as AddTileViewHolder
                val label = event.label
                val binding = vh.binding
                // The same label serves as the visible text and as the add button's spoken
                // description.
                binding.label.text = label
                val addButton = binding.addButton
                addButton.contentDescription = label
                addButton.setOnClickListener(ClickHandler(this, 1))
            }
        }
    }

    
    /**
     * Target tile holder, rooted at the binding's rootLayout.
     */
    inner class SelectionTargetViewHolder(val binding: ItemNewRtmpTargetBinding) : androidx.recyclerview.widget.RecyclerView.ViewHolder(binding.rootLayout)

    
    inner class AddTileViewHolder(val binding: ItemNewRtmpAddTileBinding) : androidx.recyclerview.widget.RecyclerView.ViewHolder(binding.root)
}
