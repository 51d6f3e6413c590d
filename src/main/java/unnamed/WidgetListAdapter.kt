/*
 * Lists the widgets that can be added, one row each on the resource widget item layout: the icon
 * (with the widget placeholder while it loads) and the name (the web widget's word for the nameless
 * web row). A tap on a row hands its widget to onItemClick.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.yy.yycampro.baselib.R
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.WidgetData

class WidgetListAdapter(
    private val items: List<WidgetData>,
    private val onItemClick: (WidgetData) -> Unit,
) : RecyclerView.Adapter<WidgetListAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.widget_item_thumbnail)
        val nameText: TextView = view.findViewById(R.id.widget_item_title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.content_resource_widget_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // As on the library's widget rows, a chat widget shows the comment placeholder while its
        // icon loads, any other the accompany one.
        Glide.with(holder.itemView.context)
            .load(item.icon)
            .placeholder(if (item.type == "CHAT") R.drawable.placeholder_widget_comment else R.drawable.placeholder_widget_accompany)
            .into(holder.icon)
        // The sheet's own web row has no name: it shows the web widget's word.
        holder.nameText.text = item.name.ifBlank {
            if (item.type == "CLIENT_WEB_URL") holder.itemView.context.getString(R.string.web_widget) else item.type
        }
        holder.itemView.setOnClickListener { onItemClick(item) }
    }
}
