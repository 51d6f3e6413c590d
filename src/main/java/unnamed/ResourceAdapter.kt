/*
 * Shows the resource items of one resource type in a RecyclerView, with an extra header row at
 * position 0 outside editing mode. View type 0 is that header, built from a footer layout chosen
 * by type, and view type 1 is an item row, either media or widget. Binding maps adapter positions
 * to list indices and marks rows selected from selectedPositions while editing and from
 * selectedIds otherwise. It wires clicks to listener objects tagged with action codes. setEditing
 * switches modes, which adds or removes the header and shows or hides the select and delete
 * controls.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem.ImageItem
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem.TextItem
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem.VideoItem
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceType
import com.yy.yycampro.home.main.HomeActivity
import java.io.File
import java.util.Objects
import tv.athena.klog.api.KLog
import com.yy.yycampro.baselib.R

class ResourceAdapter(
    list: List<ResourceItem>,
    val selectedIds: ArrayList<Long>,
    val resourceType: ResourceType,
    val itemClickListener: (Long, Boolean, ResourceItem) -> Boolean,
    val itemSelectListener: (Int) -> Unit,
    val headerListener: () -> Unit,
    val footerListener: () -> Unit,
    val extraListener: (ResourceItem) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A mutable copy of the list given at construction, so later changes to the caller's list do
     * not reach the adapter until setItems is called.
     */
    val items = list.toMutableList()

    @set:JvmName("assignEditing")
    var isEditing = false
    /**
     * Holds list indices, not adapter positions, of rows selected in editing mode; binding looks
     * them up by list index.
     */
    val selectedPositions = mutableSetOf<Int>()

    /**
     * Replaces every item and redraws all rows, but leaves selectedPositions as it is, so stored
     * indices then refer to whatever items now sit at those indices.
     */
    fun setItems(list: List<ResourceItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Does nothing if the mode is unchanged. Otherwise it redraws the whole list, then clears the
     * selection and also notifies each formerly selected row by its new adapter position.
     */
    fun setEditing(editing: Boolean) {
        if (isEditing != editing) {
            isEditing = editing
            KLog.i(TAG, "set Editing ${isEditing}")
            notifyDataSetChanged()
            if (selectedPositions.isNotEmpty()) {
                // The indices are copied before clearing because the loop still needs them.
                val adjustChange = selectedPositions.toList()
                selectedPositions.clear()
                for (listPosition in adjustChange) {
                    var pos = listPosition
                    // Outside editing mode the header occupies adapter position 0.
                    if (!isEditing) {
                        // Example: list index 2, selected when editing ends, maps to adapter
                        // position 3 once the header is back.
                        pos++
                    }
                    KLog.i(TAG, "clearSelection, listPosition = ${pos}")
                    notifyItemChanged(pos)
                }
            }
        }
    }

    /**
     * Example: 5 items give 5 rows while editing and 6 otherwise, the extra row being the header.
     */
    override fun getItemCount(): Int {
        return if (isEditing) {
            items.size
        } else {
            items.size + 1
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Only position 0 outside editing mode is the header; every other row, including position
        // 0 while editing, is an item.
        return if (isEditing || position != 0) 1 else 0
    }

    /**
     * The header layout depends on the type: image and video get the media footer, text and audio
     * the empty footer, and widgets the widget footer.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val type = resourceType
        return if (viewType == 0) {
            when (type) {
                ResourceType.ImageType,
                ResourceType.VideoType -> CommonHelpers.inflateView(parent, R.layout.content_media_footer, parent, false).let {
                    // requireNonNull throws NullPointerException if inflation yields null, so no
                    // holder is built around a null view.
                    return PlaceholderViewHolder(Objects.requireNonNull(it))
                }

                ResourceType.TextType,
                ResourceType.AudioType -> {
                    CommonHelpers.inflateView(parent, R.layout.content_empty_footer, parent, false).let {
                        return PlaceholderViewHolder(Objects.requireNonNull(it))
                    }
                }

                ResourceType.WidgetType -> CommonHelpers.inflateView(parent, R.layout.content_widget_footer, parent, false).let {
                    return PlaceholderViewHolder(Objects.requireNonNull(it))
                }
            }
        } else {
            // Every type except WidgetType shares the media item layout and MediaViewHolder.
            when (type) {
                ResourceType.ImageType,
                ResourceType.VideoType,
                ResourceType.TextType,
                ResourceType.AudioType -> {
                    val it = CommonHelpers.inflateView(
                        parent,
                        R.layout.content_resource_media_item,
                        parent,
                        false
                    )
                    return MediaViewHolder(Objects.requireNonNull(it))
                }
                ResourceType.WidgetType -> {
                    val it = CommonHelpers.inflateView(
                        parent,
                        R.layout.content_resource_widget_item,
                        parent,
                        false
                    )
                    return WidgetViewHolder(Objects.requireNonNull(it))
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            0 -> {
                val type = resourceType
                // Image and video headers get two clickable areas, with action codes 0 and 1.
                // Other types make the whole header clickable, with code 2.
                if (type == ResourceType.ImageType || type == ResourceType.VideoType) {
                    val isVideo = type == ResourceType.VideoType
                    // The views are looked up as nullable, so a layout that lacks an id just skips
                    // that part of the binding.
                    val title = holder.itemView.findViewById<TextView?>(R.id.resource_footer_track_title)
                    if (title != null) {
                        title.setText(
                            if (isVideo) R.string.home_cut_video_sub_label
                            else R.string.home_just_picture_sub_label
                        )
                    }
                    val button = holder.itemView.findViewById<TextView?>(R.id.resource_footer_template_title)
                    if (button != null) {
                        button.setText(
                            if (isVideo) R.string.home_cut_video_label
                            else R.string.home_just_picture_label
                        )
                    }
                    val trackLayoutView = holder.itemView.findViewById<View?>(R.id.track_layout)
                    if (trackLayoutView != null) {
                        trackLayoutView.setOnClickListener { headerListener() }
                    }
                    val templateLayoutView = holder.itemView.findViewById<View?>(R.id.template_layout)
                    if (templateLayoutView != null) {
                        templateLayoutView.setOnClickListener { footerListener() }
                    }
                } else {
                    holder.itemView.setOnClickListener { headerListener() }
                }
            }

            1 -> {
                // Converts the adapter position to a list index by removing the header offset.
                // Example: adapter position 4 outside editing mode is list index 3.
                val holderPosition = if (isEditing) {
                    position
                } else {
                    position - 1
                }
                // isSelected is the editing-mode selection, looked up by list index. contains is
                // the selection kept in selectedIds, looked up by item id.
                val isSelected = selectedPositions.contains(holderPosition)
                val item = items[holderPosition]
                val selectId = item.id
                val contains = selectedIds.contains(selectId)

                when (holder) {
                    is MediaViewHolder -> {
                        val item = items[holderPosition]
                        // Video rows use a non-empty cover path and fall back to the video path
                        // when the cover is null or empty. Audio rows fall to the empty path.
                        val path = when (resourceType) {
                            // These casts expect every item to match resourceType; an item of
                            // another class throws ClassCastException here.
                            ResourceType.TextType -> (item as TextItem).path
                            ResourceType.ImageType -> (item as ImageItem).path
                            ResourceType.VideoType -> {
                                (item as VideoItem).coverPath.takeIf { it?.isNotEmpty() == true } ?: item.path
                            }
                            else -> ""
                        }
                        Glide.with(holder.itemView.context)
                            .load(File(path))
                            .into(holder.thumbnail)

                        val selectView = holder.selectView
                        selectView.visibility = if (isEditing) View.GONE else View.VISIBLE
                        selectView.setOnClickListener { openConfig(item) }

                        val durationText = holder.durationText
                        if (resourceType == ResourceType.VideoType) {
                            val duration = (item as VideoItem).duration
                            // A duration of zero or less hides the label.
                            if (duration > 0) {
                                // The duration is read as milliseconds and shown as hours, minutes
                                // and seconds. Example: 3,725,000 gives t = 3725, shown as
                                // 01:02:05. Hours take more than two digits when needed.
                                val t = duration / 1000L
                                val s = "%02d:%02d:%02d".format((t / 60) / 60, (t / 60) % 60, t % 60)
                                durationText.text = s
                                durationText.visibility = View.VISIBLE
                            } else {
                                durationText.visibility = View.GONE
                            }
                        } else {
                            durationText.visibility = View.GONE
                        }

                        val gif = holder.gifMark
                        // The GIF badge shows only on image rows whose item is an ImageItem
                        // flagged isGif. The as? cast gives null instead of throwing for any other
                        // item class.
                        gif.visibility = if ((resourceType == ResourceType.ImageType) && ((item as? ImageItem)?.isGif == true)) View.VISIBLE else View.GONE

                        val deleteView = holder.deleteView
                        // Delete is visible only on image or video rows, and only outside editing
                        // mode.
                        val toHide = !((resourceType == ResourceType.ImageType) || (resourceType == ResourceType.VideoType)) || isEditing
                        deleteView.visibility = if (toHide) View.GONE else View.VISIBLE

                        // This button's taps use code 0 (the item goes to extraListener, the
                        // preview) and whole-row taps code 1, both through
                        // ResourceItemClickListener with this holder.
                        deleteView.setOnClickListener(ResourceItemClickListener(holder, this, 0))

                        // While editing, the highlight follows selectedPositions; outside editing
                        // it follows selectedIds.
                        holder.itemView.isSelected = if (isEditing) {
                            isSelected
                        } else {
                            contains
                        }
                    }

                    is WidgetViewHolder -> {
                        val item = items[holderPosition] as ResourceItem.WidgetItem
                        // Chat widgets show the comment placeholder while the icon loads; every
                        // other widget shows the accompany placeholder.
                        if (item.type == "CHAT") {
                            Glide.with(holder.itemView.context)
                                .load(item.icon)
                                .placeholder(R.drawable.placeholder_widget_comment)
                                .into(holder.icon)
                        } else {
                            Glide.with(holder.itemView.context)
                                .load(item.icon)
                                .placeholder(R.drawable.placeholder_widget_accompany)
                                .into(holder.icon)
                        }
                        val selectView = holder.selectView
                        holder.nameText.text = item.name
                        holder.itemView.isSelected = if (isEditing) {
                            isSelected
                        } else {
                            contains
                        }
                        selectView.visibility = if (isEditing) View.GONE else View.VISIBLE
                        selectView.setOnClickListener { openConfig(item) }
                    }
                }

                val itemView = holder.itemView
                // The whole-row click is set for both holder kinds after their own binding, so it
                // applies to every item row.
                itemView.setOnClickListener(ResourceItemClickListener(holder, this, 1))
            }
        }
    }

    /**
     * The item's own button opens its trigger config, only while the current activity is a
     * HomeActivity with a workspace view; otherwise the tap is dropped.
     */
    private fun openConfig(item: ResourceItem) {
        val host = ActivityTracker.currentActivity as? HomeActivity
        if (host?.getWorkspaceView() != null) host.updateResourceConfig(resourceType, item)
    }

    class PlaceholderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * All child views are looked up once, at creation. The layout must contain every id, because a
     * missing view fails the non-null property at creation.
     */
    class MediaViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val thumbnail: ImageView = view.findViewById(R.id.resource_item_thumbnail)
        val selectView: ImageView = view.findViewById(R.id.resource_item_select_view)
        /**
         * On video rows this title view shows the formatted duration text.
         */
        val durationText: TextView = view.findViewById(R.id.resource_item_title)
        val gifMark: ImageView = view.findViewById(R.id.resource_item_gif)
        val deleteView: ImageView = view.findViewById(R.id.resource_item_delete_view)
    }

    class WidgetViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.widget_item_thumbnail)
        val selectView: ImageView = view.findViewById(R.id.resource_item_select_view)
        val nameText: TextView = view.findViewById(R.id.widget_item_title)
    }

    companion object {
        private const val TAG = "ResourceAdapter"
    }
}
