/*
 * Lists every VoiceChangerEffect entry in a RecyclerView, one row per entry. The row whose id
 * equals selectedId is highlighted, and the second image shows only for VIP effects. Clicks go out
 * through onClick, and the adapter never changes selectedId itself, so the owner must update it
 * and rebind rows for the highlight to move.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.yy.yycampro.home.databinding.ItemVoiceChangerEffectBinding
import com.yy.yycampro.home.main.voicechanger.VoiceChangerEffect

class EffectAdapter(
    val onClick: (VoiceChangerEffect) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val effects = VoiceChangerEffect.entries
    /**
     * Starts on the NONE effect, so that row is highlighted until the owner changes it.
     */
    var selectedId: String = VoiceChangerEffect.NONE.id

    override fun getItemCount() = effects.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemVoiceChangerEffectBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return EffectViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val effect = effects[position]
        with((holder as EffectViewHolder).binding) {
            textView.setText(effect.displayNameRes)
            firstImage.setImageResource(effect.iconRes)
            frameLayout.isSelected = effect.id == selectedId
            secondImage.visibility = if (effect.isVip) View.VISIBLE else View.GONE
            // The listener is replaced on every bind, so a recycled holder reports the effect now
            // at its position.
            rootLayout.setOnClickListener {
                onClick(effect)
            }
        }
    }

    inner class EffectViewHolder(val binding: ItemVoiceChangerEffectBinding) : RecyclerView.ViewHolder(binding.rootLayout)
}
