/*
 * Creates RTMP list rows of three kinds, normal, scan and add, from their view-binding layouts.
 * onCreateViewHolder matches the view type against the RtmpItemType values and wraps each inflated
 * root layout in a matching holder. The holder classes only wrap their views.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.yy.yycampro.home.databinding.FragmentRtmpAddiItemAddBinding
import com.yy.yycampro.home.databinding.FragmentRtmpNormalItemBinding
import com.yy.yycampro.home.databinding.FragmentRtmpScanItemBinding
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpItemType

class RtmpItemAdapter2() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemViewType(position: Int): Int {
        throw NullPointerException()
    }

    /**
     * Each layout is inflated with attachToParent false, because RecyclerView attaches the
     * returned holder's view itself. A view type matching no RtmpItemType value goes to
     * throwIllegalArgument with the type in the message.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = when (viewType) {
            RtmpItemType.Normal.value -> {
                val binding = FragmentRtmpNormalItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                NormalViewHolder(binding.rootLayout)
            }
            RtmpItemType.SCAN.value -> {
                val binding = FragmentRtmpScanItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                ScanViewHolder(binding.rootLayout)
            }
            RtmpItemType.Add.value -> {
                val binding = FragmentRtmpAddiItemAddBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                AddViewHolder(binding.rootLayout)
            }
            else -> {
                MultiListener.throwIllegalArgument("Unknown view type: $viewType")
                null
            }
        }
        return holder!!
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        throw NullPointerException()
    }

    override fun getItemCount(): Int {
        throw NullPointerException()
    }

    /**
     * Wraps binding.rootLayout from the normal item layout; ScanViewHolder and AddViewHolder do
     * the same for their layouts.
     */
    class NormalViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class ScanViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class AddViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
