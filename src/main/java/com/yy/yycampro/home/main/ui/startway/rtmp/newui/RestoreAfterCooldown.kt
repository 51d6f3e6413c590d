/*
 * Suspends for the remaining cooldown, then makes the row's switch view opaque and clickable
 * again, but only if the holder is still bound to the same id.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import com.yy.yycampro.home.databinding.ItemNewRtmpLiveRowBinding
import kotlinx.coroutines.delay
import unnamed.LogUtil

// 冷却结束后，若该行仍绑定同一 id，则恢复开关可点击
internal suspend fun restoreAfterCooldown(
    remaining: Long,
    holder: RtmpTargetAdapter.TargetViewHolder,
    id: String,
    binding: ItemNewRtmpLiveRowBinding
) {
    delay(remaining)
    // A recycled holder now showing another row has a different cooldown key, so it is left alone.
    if (holder.cooldownKey != id) return
    binding.extraView.alpha = 1f
    binding.extraView.isClickable = true
    LogUtil.log("cooldown finished, switch restored, id=", id, "NewRtmpLiveTargetAdapter")
}
