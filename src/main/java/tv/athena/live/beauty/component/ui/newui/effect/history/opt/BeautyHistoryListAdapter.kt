/*
 * Binds the history list rows, each showing a name, a formatted time, a thumbnail and a state
 * indicator inside a swipe layout with share, edit and remove actions. The adapter holds the
 * list-wide state that the row listeners read and write: selectedId, openedMenu and which id field
 * identifies an item. onBindViewHolder recomputes each row's selection and enabled look from that
 * state. Changing the selection therefore only needs notifyItemChanged on the affected rows. Click
 * handling lives in listener objects created anew on every bind.
 */
package tv.athena.live.beauty.component.ui.newui.effect.history.opt

import java.text.SimpleDateFormat
import java.util.Locale
import tv.athena.live.beauty.R
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import java.util.Date
import tv.athena.live.beauty.component.ui.newui.effect.entity.BeautyHistoryItem
import tv.athena.live.beauty.component.ui.newui.effect.entity.BeautyHistoryItemResourceState
import tv.athena.live.beauty.component.ui.newui.effect.widget.SwipeLinearMenuLayout
import unnamed.BeautyHistoryDiffCallback
import unnamed.BeautyLog
import unnamed.EffectHistoryProvider
import unnamed.SwipeMenuListener

internal class BeautyHistoryListAdapter(
    val type: Int,
    val owner: EffectHistoryProvider,
    diffCallback: BeautyHistoryDiffCallback
) :
    ListAdapter<BeautyHistoryItem, RecyclerView.ViewHolder>(diffCallback) {
    private val dateFormat by lazy { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()) }

    /**
     * Key of the selected item, holding either a localId or a stringified id depending on
     * useLocalId; ItemActionListener writes it.
     */
    var selectedId = ""

    /**
     * The swipe menu currently open, if any; while it is set, a select tap only closes it.
     */
    var openedMenu: SwipeLinearMenuLayout? = null

    /**
     * Type 0 lists identify items by localId, all others by their id.
     */
    val useLocalId = type == 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.face_beauty_history_item_layout, parent, false)
        return BeautyHistoryViewHolder(view)
    }

    /**
     * Includes type so logs from several lists can be told apart.
     */
    fun logTag(): String {
        return "BeautyHistoryAdapter_$type"
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as BeautyHistoryViewHolder
        with(viewHolder) {
            val swipeMenuLayout = swipeLayout
            val item = getItem(position)
            val state = item.resourceState?.state ?: BeautyHistoryItemResourceState.READY
            // A recycled view may still have its menu swiped open, so it is snapped shut by moving
            // content and menu back by the current offset. For example, an offset of 120 shifts
            // both views by -120 and resets the offset to 0.
            if (swipeMenuLayout.isOpen) {
                // Close the menu immediately, without animation
                BeautyLog.logDebug(
                    "SwipeLinearMenuLayout",
                    "fastClose currentScrollOffset:${swipeMenuLayout.currentScrollOffset}, isOpen:${swipeMenuLayout.isOpen}"
                )
                swipeMenuLayout.isOpen = false
                val scrollOffset = swipeMenuLayout.currentScrollOffset
                if (scrollOffset != 0) {
                    swipeMenuLayout.currentScrollOffset = 0
                    swipeMenuLayout.contentView?.let { ViewCompat.offsetLeftAndRight(it, -scrollOffset) }
                    swipeMenuLayout.menuView?.let { ViewCompat.offsetLeftAndRight(it, -scrollOffset) }
                    swipeMenuLayout.invalidate()
                }
            }
            // 默认可以点击
            var selectEnable = true
            var shareEnable = true
            // Only ERROR disables selection and sharing. PENDING shows the status icon,
            // DOWNLOADING shows the loading bar, and READY shows neither.
            when (state) {
                BeautyHistoryItemResourceState.READY -> {
                    statusIcon.visibility = View.INVISIBLE
                    loadingBar.visibility = View.GONE
                    selectEnable = true
                    shareEnable = true
                }
                BeautyHistoryItemResourceState.PENDING -> {
                    statusIcon.visibility = View.VISIBLE
                    loadingBar.visibility = View.GONE
                    selectEnable = true
                    shareEnable = true
                }
                BeautyHistoryItemResourceState.ERROR -> {
                    selectEnable = false
                    shareEnable = false
                    statusIcon.visibility = View.INVISIBLE
                    loadingBar.visibility = View.GONE
                }
                BeautyHistoryItemResourceState.DOWNLOADING -> {
                    statusIcon.visibility = View.INVISIBLE
                    loadingBar.visibility = View.VISIBLE
                    selectEnable = true
                    shareEnable = true
                }
            }
            selectArea.isEnabled = selectEnable
            // A disabled row never shows as selected, even when its key equals selectedId.
            selectArea.isSelected =
                selectEnable && (if (useLocalId) {
                    item.localId
                } else {
                    item.id.toString()
                }) == selectedId
            shareButton.isEnabled = shareEnable
            // Both flags are false only for ERROR, so only those rows get the dimmed 0.55 alpha.
            if (selectEnable || shareEnable) {
                nameText.alpha = 1f
                timeText.alpha = 1f
                thumbnail.alpha = 1f
                shareButton.alpha = 1f
            } else {
                nameText.alpha = 0.55f
                timeText.alpha = 0.55f
                thumbnail.alpha = 0.55f
                shareButton.alpha = 0.55f
            }
            // The swipe listener is replaced on every bind and receives this adapter, not the
            // holder.
            swipeMenuLayout.onSwipeListener = SwipeMenuListener(this@BeautyHistoryListAdapter)

            nameText.text = item.name
            timeText.text = dateFormat.format(Date(item.time))
            // A raw screenshotPic that is not already a data URI is wrapped as a base64 PNG data
            // URI. An empty value, or one already starting with data:image, falls back to
            // screenshotPicUrl.
            val showPic: String =
                (if (item.screenshotPic.isNotEmpty() && !item.screenshotPic.startsWith("data:image")) {
                    item.screenshotPic
                } else {
                    null
                }) ?: ""
            val loadUrl: String = if (showPic.isNotEmpty()) {
                "data:image/png;base64,$showPic"
            } else {
                item.screenshotPicUrl
            }
            BeautyLog.logDebug(logTag(), "load url:$loadUrl")
            // Thumbnails load at 128 by 128 pixels, with black shown while loading and on failure.
            Glide.with(itemView).load(loadUrl).override(128, 128)
                .placeholder(android.R.color.black)
                .error(android.R.color.black)
                .into(thumbnail)
            // Listeners are rebuilt on each bind so they capture this position's item. Select and
            // edit share one class, told apart by action 0 or 1.
            selectArea.setOnClickListener(ItemActionListener(this, this@BeautyHistoryListAdapter, item, 0))
            shareButton.setOnClickListener(ShareClickListener(this@BeautyHistoryListAdapter, item))
            editButton.setOnClickListener(ItemActionListener(this, this@BeautyHistoryListAdapter, item, 1))
            removeButton.setOnClickListener {
                // Deletion needs the page's view model and the history repository; if either is
                // missing nothing is deleted. The swipe menu is closed on every path.
                val fragment = owner.effectHistory
                if (fragment.getEffectViewModel() != null) {
                    BeautyLog.logInfo(fragment.logTag(), "deleteBeautyItem:$item")
                    fragment.historyManager?.repositoryFlow?.value?.let { repo ->
                        // Type 0 pages list the automatic history, the others the named backups.
                        if (type == 0) repo.delAutoItem(item) else repo.delManualItem(item)
                    }
                }
                openedMenu = null
            }
        }
    }

    /**
     * Looks up all row views once per created holder, so each bind only sets their properties.
     */
    class BeautyHistoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val swipeLayout: SwipeLinearMenuLayout = itemView.findViewById(R.id.swipe_menu_view)
        val selectArea: View = itemView.findViewById(R.id.history_item_select_area)
        val thumbnail: ImageView = itemView.findViewById(R.id.history_item_thumbnail)
        val nameText: TextView = itemView.findViewById(R.id.history_item_name)
        val timeText: TextView = itemView.findViewById(R.id.history_item_time)
        val statusIcon: ImageView = itemView.findViewById(R.id.history_item_status_icon)
        val loadingBar: ProgressBar = itemView.findViewById(R.id.history_item_loading_bar)
        val shareButton: View = itemView.findViewById(R.id.history_item_share_button)
        val editButton: View = itemView.findViewById(R.id.history_item_edit_button)
        val removeButton: View = itemView.findViewById(R.id.history_item_remove_button)
    }

}
