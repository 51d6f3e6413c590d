/*
 * Rows of the quick-fill dialog: each shows a platform name and its server address, and a tap
 * hands the row's entry to onItemClick.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.yy.yycampro.home.databinding.ItemRtmpQuickFillBinding

class RtmpQuickFillAdapter : RecyclerView.Adapter<RtmpQuickFillAdapter.ViewHolder>() {
    private var items: List<RtmpQuickFillData> = emptyList()

    var onItemClick: ((RtmpQuickFillData) -> Any?)? = null

    class ViewHolder(val binding: ItemRtmpQuickFillBinding) : RecyclerView.ViewHolder(binding.root)

    fun setItems(list: List<RtmpQuickFillData>) {
        items = list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemRtmpQuickFillBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.binding.firstText.text = item.name
        holder.binding.secondText.text = item.url
        holder.binding.root.setOnClickListener { onItemClick?.invoke(item) }
    }

    override fun getItemCount(): Int = items.size
}
