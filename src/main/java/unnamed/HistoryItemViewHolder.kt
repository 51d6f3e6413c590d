/*
 * Holds the title text and icon views of one beauty history row, looked up once when the holder is
 * created.
 */
package unnamed

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Job
import com.yy.yycampro.R

class HistoryItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    // 文本内容
    val titleText: TextView = itemView.findViewById(R.id.beauty_history_title_tv)

    // 图标
    val iconView: AppCompatImageView = itemView.findViewById(R.id.beauty_history_icon_iv)

    /**
     * Starts null, and nothing in this class starts or cancels it.
     */
    var loadJob: Job? = null
}
