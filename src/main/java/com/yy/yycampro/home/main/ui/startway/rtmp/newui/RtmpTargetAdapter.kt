/*
 * Renders the rows of live-stream targets, each with an icon, name, secondary text, a loading
 * spinner or status line, and an optional start/stop toggle. Toggle taps go to onItemClick with
 * the row's platform and whether it is pushing. Each toggle gets a two-second cooldown keyed by
 * platform id. onBindViewHolder records the deadline in the adapter-wide cooldownUntil map, and
 * TargetViewHolder.applyCooldownState dims and disables the button. It then runs a coroutine in
 * lifecycleScope that restores the button once the deadline passes.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import com.yy.yycampro.home.databinding.ItemNewRtmpLiveRowBinding
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpItemData
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.data.NewRtmpStatusStyle
import kotlinx.coroutines.launch
import unnamed.ImageLoadUtils
import unnamed.NewRtmpLiveRowUiState
import unnamed.RtmpPlatforms

class RtmpTargetAdapter : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    /**
     * Plain field with no notify call, so the owner must trigger a refresh after replacing it.
     */
    var items: List<NewRtmpLiveRowUiState> = emptyList()
    
    /**
     * Receives the row's platform and the pushing flag as captured at bind time, so a tap reports
     * whether the row showed stop or start.
     */
    var onItemClick: ((RtmpItemData, Boolean) -> Unit)? = null
    
    /**
     * Scope for the cooldown coroutines. When it is null, applyCooldownState dims the toggle but
     * starts no countdown, so the toggle stays disabled until a later bind finds the deadline
     * past.
     */
    var lifecycleScope: androidx.lifecycle.LifecycleCoroutineScope? = null
    
    
    /**
     * Cooldown deadlines per platform id, in elapsedRealtime milliseconds, shared by all holders.
     * An entry is written only when absent or expired, so a rebind never extends a running window.
     */
    val cooldownUntil = HashMap<String, Long>()

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        val inflater = android.view.LayoutInflater.from(parent.context)
        val binding = java.util.Objects.requireNonNull(ItemNewRtmpLiveRowBinding.inflate(inflater, parent, false))
        return TargetViewHolder(binding)
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        val vh = holder as TargetViewHolder
        val state = items[position]

        
        // The previous job closes over this same binding. Left running after reuse, it would
        // change the toggle of whatever row now occupies the holder.
        vh.cooldownJob?.cancel()
        vh.cooldownJob = null

        val iconRes = state.iconRes
        val remoteIconUrl = state.remoteIconUrl
        val subText = state.statusText
        val platform = state.item
        val binding = vh.binding

        // Icon source priority: a nonzero local resource, then a non-blank remote URL, then the
        // RtmpPlatforms lookup, falling back to the plus icon when that returns null.
        if (iconRes != 0) {
            binding.secondImage.setImageResource(iconRes)
        } else if (remoteIconUrl.isNotBlank()) {
            ImageLoadUtils.loadImageWithPlaceholder(binding.secondImage, remoteIconUrl)
        } else {
            val iconResId = RtmpPlatforms.resolveIconId(platform.id, platform.streamName)
                ?: com.yy.yycampro.home.R.drawable.icon_btn_live_plus_big
            binding.secondImage.setImageResource(iconResId)
        }

        val nameView = binding.firstText
        val progressBar = binding.loadingView
        val statusView = binding.secondText
        val firstImage = binding.firstImage
        val rightToggleView = binding.extraView

        nameView.text = state.name
        // thirdText shows state.subText, whereas the local subText holds state.statusText, which
        // is used by the status line.
        binding.thirdText.text = state.subText

        
        if (state.loading) {
            
            
            statusView.visibility = View.GONE
            // startAnimation does nothing while it already turns, so repeated binds while still
            // loading do not restart the spinner.
            progressBar.visibility = View.VISIBLE
            progressBar.startAnimation()
        } else {
            
            progressBar.stopAnimation()
            progressBar.visibility = View.GONE

            
            
            
            val status = state.statusStyle
            // The status line is hidden when there is no text or when the style is NONE or
            // CONNECTED. For example, a CONNECTED row with text still shows nothing.
            if (subText.isNullOrEmpty() || status == NewRtmpStatusStyle.NONE || status == NewRtmpStatusStyle.CONNECTED) {
                statusView.visibility = View.GONE
            } else {
                statusView.visibility = View.VISIBLE
                statusView.text = subText
                val ctx = statusView.context
                // Each branch sets both the colour and the compound drawables, because the
                // recycled view keeps whatever the previous row applied.
                when (status) {
                    NewRtmpStatusStyle.FAILED -> {
                        statusView.setTextColor(ContextCompat.getColor(ctx, com.yy.yycampro.home.R.color.color_text_danger))
                        statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    }
                    NewRtmpStatusStyle.RECONNECTING -> {
                        statusView.setTextColor(Color.parseColor("#FFA000"))
                        statusView.setCompoundDrawablesWithIntrinsicBounds(com.yy.yycampro.home.R.drawable.ic_reconnecting_14dp, 0, 0, 0)
                    }
                    else -> {
                        statusView.setTextColor(ContextCompat.getColor(ctx, com.yy.yycampro.home.R.color.color_text_tertiary))
                        statusView.setCompoundDrawablesWithIntrinsicBounds(com.yy.yycampro.home.R.drawable.ic_phone_14dp, 0, 0, 0)
                    }
                }
            }
        }

        
        if (state.showToggle) {
            
            // The platform id keys the cooldown, so every row for the same id shares one deadline.
            val cooldownKey = platform.id
            vh.cooldownKey = cooldownKey

            firstImage.visibility = View.GONE
            rightToggleView.visibility = View.VISIBLE
            rightToggleView.setBackgroundResource(
                if (state.pushing) {
                    com.yy.yycampro.home.R.drawable.bg_btn_stop_stream
                } else {
                    com.yy.yycampro.home.R.drawable.bg_start_stream
                },
            )

            
            val bindNow = android.os.SystemClock.elapsedRealtime()
            if ((cooldownUntil[cooldownKey] ?: 0L) <= bindNow) {
                // Example: a first bind at elapsedRealtime 10000 stores 12000. A rebind at 11500
                // keeps 12000, leaving 500 ms of cooldown.
                cooldownUntil[cooldownKey] = bindNow + 2000L
            }

            // Must come before applyCooldownState, because setOnClickListener makes the view
            // clickable again and would undo the disabling during cooldown.
            rightToggleView.setOnClickListener { onItemClick?.invoke(platform, state.pushing) }
            vh.applyCooldownState(cooldownKey)
        } else {
            vh.cooldownKey = null
            rightToggleView.visibility = View.GONE
            firstImage.visibility = View.GONE
        }

        // Example: name "A", status text "B" and subText "C" give "A B C". A null status text
        // gives "A C".
        binding.rootLayout.contentDescription = buildString {
            append(state.name)
            if (subText != null) {
                append(" ").append(subText)
            }
            append(" ").append(state.subText)
        }
    }

    /**
     * Inner, so applyCooldownState can read the adapter's cooldownUntil map and lifecycleScope.
     */
    inner class TargetViewHolder(val binding: ItemNewRtmpLiveRowBinding) : androidx.recyclerview.widget.RecyclerView.ViewHolder(binding.rootLayout) {
        /** 当前正在为这条 item 跑的 2 秒倒计时 Job；item 复用时 bind 会先取消再重建。 */
        var cooldownJob: kotlinx.coroutines.Job? = null
        /**
         * Platform id of the toggle currently bound, or null when the row has no toggle.
         */
        var cooldownKey: String? = null

        /**
         * 应用倒计时状态到右侧停/推按钮：
         * - 仍在冷却窗口内 → 半透明 + 禁用，
         *   并启动协程每 200ms tick 一次直到结束。
         * - 已过期 → 满透明度 + 启用。
         */
        fun applyCooldownState(cooldownKey: String) {
            // Cancelling first keeps at most one countdown per holder, even when this is called
            // outside onBindViewHolder.
            cooldownJob?.cancel()
            cooldownJob = null
            val now = android.os.SystemClock.elapsedRealtime()
            // A missing key yields 0, which counts as expired and enables the button.
            val until = cooldownUntil[cooldownKey] ?: 0L
            val remaining = until - now
            val binding = this.binding
            if (remaining <= 0) {
                binding.extraView.alpha = 1f
                binding.extraView.isClickable = true
            } else {
                binding.extraView.alpha = 0.5f
                binding.extraView.isClickable = false
                val scope = lifecycleScope ?: return
                cooldownJob = scope.launch {
                    var left = remaining
                    // Re-reads the shared deadline every 200 ms, so the loop ends within one tick
                    // after the stored time passes. For example, 500 ms left ends after about
                    // three ticks.
                    while (left > 0) {
                        kotlinx.coroutines.delay(200)
                        left = (cooldownUntil[cooldownKey] ?: 0L) - android.os.SystemClock.elapsedRealtime()
                        if (left > 0) {
                            binding.extraView.alpha = 0.5f
                        } else {
                            
                            break
                        }
                    }
                    // Not reached when the job is cancelled, since delay throws on cancellation.
                    // The next bind then sets the button state itself.
                    binding.extraView.alpha = 1f
                    binding.extraView.isClickable = true
                    cooldownJob = null
                }
            }
        }
    }
}
