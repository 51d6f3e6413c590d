/*
 * Shows each VoiceChangerEffect entry as one row in enum order, highlights the rows whose id
 * equals selectedId and shows an extra image for VIP effects. A tap only passes the effect to
 * onEffectClick. selectedId is a plain field, so changing it redraws nothing until the affected
 * rows are rebound.
 */
package com.yy.yycampro.home.main.voicechanger.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.yy.yycampro.home.databinding.ItemVoiceChangerEffectBinding
import com.yy.yycampro.home.main.voicechanger.VoiceChangerEffect

/**
 * 音效列表 Adapter。
 */
internal class VoiceChangerAdapter(
    /** 点击回调：只把选中的音效交出去，不在适配器内变更状态。 */
    private val onEffectClick: (VoiceChangerEffect) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /** 枚举出现顺序就是列表展示顺序，不额外依赖运行时排序。 */
    private val effects = VoiceChangerEffect.entries

    /** 当前选中的音效 id。 */
    var selectedId: String = VoiceChangerEffect.NONE.id

    /** 返回音效数量。 */
    override fun getItemCount(): Int = effects.size

    /** 创建列表项 ViewHolder。 */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemVoiceChangerEffectBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return EffectViewHolder(binding)
    }

    /** 把数据绑定到列表项视图。 */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates EffectViewHolder.
        val effectHolder = holder as EffectViewHolder
        val effect = effects[position]
        effectHolder.binding.textView.setText(effect.displayNameRes)
        effectHolder.binding.firstImage.setImageResource(effect.iconRes)
        // If selectedId matches no effect id, no row is highlighted.
        effectHolder.binding.frameLayout.isSelected = effect.id == selectedId
        effectHolder.binding.secondImage.visibility = if (effect.isVip) View.VISIBLE else View.GONE
        // The listener is set again on every bind so that a recycled view reports the effect at
        // its current position.
        effectHolder.binding.root.setOnClickListener { onEffectClick(effect) }
    }

    /** 持有单个列表项的 binding。 */
    private inner class EffectViewHolder(val binding: ItemVoiceChangerEffectBinding) : RecyclerView.ViewHolder(binding.root)

    private companion object {
        const val TYPE_EFFECT = 0
    }
}
