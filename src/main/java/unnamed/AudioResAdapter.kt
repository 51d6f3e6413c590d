/*
 * Shows audio materials in a RecyclerView and turns taps into callbacks without changing any state
 * itself. A play tap reports the item's current AudioState, and a row tap reports either a
 * selection toggle or a rejection once the limit is reached. updateData replaces the list through
 * a DiffUtil pass. updateProgress writes playback progress straight into a visible holder, which
 * only works while the adapter is attached, because it finds the holder through the cached
 * RecyclerView. The selected set is read on every bind and click, so the caller owns it and must
 * update it and rebind rows before a new selection shows.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.yy.yycampro.home.main.resourcelibrary.audio.AudioState
import com.yy.yycampro.home.main.resourcelibrary.audio.AudioStateView
import com.yy.yycampro.home.main.resourcelibrary.audio.MaterialDataItem
import tv.athena.klog.api.KLog
import java.lang.ref.WeakReference
import java.util.LinkedHashSet
import java.util.Objects
import com.yy.yycampro.home.R

/**
 * 音频素材列表适配器
 *
 * @param audioStateMode 列表项显示模式，决定「封面」「播放按钮」「时间」的显隐：
 *   - 0：全部显示
 *   - 1：隐藏封面
 *   - 2：隐藏封面、播放按钮与时间
 *
 * @param selectedIds 外部传入的已选素材 ID 集合（Set<Long>）
 * @param maxSelectedCount 最大可选数量（Int.MAX_VALUE 表示不限制）。当 selectedIds.size 已达到
 *   此值且当前项未选中时，点击整行直接拒绝并触发 [onSelectError] 回调；已选中项始终可取消。
 * @param onPlayClick 播放/暂停点击回调（materialId, audioState）
 * @param onSelectClick 选中点击回调（materialId, isSelected）
 * @param onSelectError 选中拒绝回调（materialId, currentCount）
 */
class AudioResAdapter(
    private val audioStateMode: Int,
    val selectedIds: LinkedHashSet<Long>,
    private val maxSelectedCount: Int,
    private val onPlayClick: (materialId: Long, currentState: AudioState) -> Unit,
    private val onSelectClick: (materialId: Long, isSelected: Boolean) -> Unit,
    private val onSelectError: (materialId: Long, currentCount: Int) -> Unit,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** 不带选择功能的构造：已选集合为空、不限数量，选中回调为空操作 */
    constructor(
        audioStateMode: Int,
        onPlayClick: (materialId: Long, currentState: AudioState) -> Unit,
        onSelectError: (materialId: Long, currentCount: Int) -> Unit,
    ) : this(audioStateMode, LinkedHashSet(), Int.MAX_VALUE, onPlayClick, { _, _ -> }, onSelectError)

    companion object {
        private const val TAG = "AudioResAdapter"
    }

    private val enabled: Boolean = true

    /**
     * All adapter positions refer to this list; it is replaced only through updateData, so the
     * diff notifications match its contents.
     */
    val items = ArrayList<MaterialDataItem>()

    /** 弱引用缓存 recyclerView，用于按 materialId 定向查找 viewHolder 做进度更新 */
    private var recyclerViewRef: WeakReference<RecyclerView>? = null

    /**
     * Sorts by id, ascending when priority is 0 and descending for any other value: ids 3, 1, 2
     * become 1, 2, 3 or 3, 2, 1. The diff is computed before items is replaced and dispatched
     * after, so the adapter already returns the new list when the notifications arrive.
     */
    fun updateData(priority: Int, newItems: List<MaterialDataItem>) {
        KLog.i(TAG, "updateData: $newItems")
        // A copy is needed because items is cleared below while the diff still reads the old list.
        val oldItems = items.toList()
        val sortedList = when (priority) {
            0 -> newItems.sortedWith(compareBy { it.id })
            else -> newItems.sortedWith(compareByDescending { it.id })
        }
        val diffResult = DiffUtil.calculateDiff(ItemDiffCallback(oldItems, sortedList, selectedIds))
        items.clear()
        items.addAll(sortedList)
        diffResult.dispatchUpdatesTo(this)
    }

    /**
     * 播放进度更新。
     * - 若目标 item 不可见：直接跳过；
     * - 若目标 item 可见：通过 findViewHolderForAdapterPosition 定向获取 ViewHolder，直接刷新进度。
     */
    fun updateProgress(materialId: Long, progress: Long, max: Long) {
        // Linear search by id; an id that is not in the list gives -1, and the update is dropped.
        val position = items.indexOfFirst { it.id == materialId }
        if (position < 0) return
        val rv = recyclerViewRef?.get()
        if (rv == null) {
            // RecyclerView 未挂载，跳过
            return
        }
        // This returns null for a position with no laid-out holder, so off-screen rows get no
        // progress here; onBindViewHolder draws progress from item.playProgressMs when they are
        // bound again.
        val holder = rv.findViewHolderForAdapterPosition(position)
        if (holder == null) {
            // 目标 item 不可见，跳过
            return
        }
        if (holder is AudioViewHolder) {
            // 可见时直接刷新进度
            holder.audioStateView.setProgress(progress.toFloat(), max.toFloat())
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Held weakly so the adapter does not keep the RecyclerView alive; it is cleared on detach, so
     * updateProgress then returns early.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        recyclerViewRef = WeakReference(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        recyclerViewRef = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = LayoutInflater.from(parent.context).inflate(
            R.layout.fxu_audio_res_item_layout,
            parent,
            false
        )
        // Every holder receives the adapter-wide mode as its visibilityState.
        return AudioViewHolder(Objects.requireNonNull(inflate), audioStateMode)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = (holder as AudioViewHolder)
        val item = items[position]
        // Selection is read only at bind time, so the background shows selectedIds as they were
        // when this row was last bound.
        val contains = selectedIds.contains(item.id)
        KLog.d(TAG, "onBindViewHolder: ${item.id} $contains, $selectedIds")
        itemHolder.nameView.text = item.materialName
        itemHolder.durationView.text = item.duration
        itemHolder.audioStateView.setAudioState(item.audioState)
        if (item.audioState == AudioState.PLAYING) {
            // 仅 PLAYING 状态下显示真实进度
            itemHolder.audioStateView.setProgress(
                item.playProgressMs.toFloat(),
                item.durationMs.toFloat()
            )
        } else {
            // 非 PLAYING 状态重置进度条，置于原点
            val progressView = itemHolder.audioStateView.progressView
            // A max of 1 with progress 0 draws an empty bar, whatever a previously bound item left
            // in this view.
            progressView.setMax(1f)
            progressView.invalidate()
            progressView.setProgress(0f)
            progressView.invalidate()
        }

        // 背景选中态
        itemHolder.root.setBackgroundResource(
            if (contains) R.drawable.fxu_audio_res_item_checked_bg
            else R.drawable.fxu_audio_res_item_bg
        )

        // The listener reads bindingAdapterPosition at click time instead of capturing position,
        // because diff moves can shift a row without rebinding it. NO_POSITION means the row is
        // being removed, and the tap is ignored.
        itemHolder.audioStateView.setOnClickListener {
            val pos = itemHolder.bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION) {
                onPlayClick(items[pos].id, items[pos].audioState)
            }
        }
        itemHolder.root.setOnClickListener {
            val pos = itemHolder.bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION) {
                val id = items[pos].id
                // With maxSelectedCount 3 and three ids selected, tapping an unselected row calls
                // onSelectError(id, 3), and tapping a selected row calls onSelectClick(id, false).
                // The set itself is left for the caller to change.
                val nowSelected = selectedIds.contains(id)
                // 达到上限且当前未选中 → 直接拒绝，不下发选中回调。
                // 已选中项永远允许取消（toggle off）。
                if (!nowSelected && selectedIds.size >= maxSelectedCount) {
                    onSelectError(id, selectedIds.size)
                    return@setOnClickListener
                }
                onSelectClick(id, !nowSelected)
            }
        }
        itemHolder.coverView?.let {
            it.setOnClickListener {
                // 封面点击暂不处理
            }
        }
        // Values other than 0, 1 and 2 match no branch and leave visibility as the layout set it.
        when (itemHolder.visibilityState) {
            0 -> {
                // 默认：全部显示
                itemHolder.coverView?.visibility = View.VISIBLE
                itemHolder.audioStateView.visibility = View.VISIBLE
                itemHolder.durationView.visibility = View.VISIBLE
            }

            1 -> {
                // 隐藏封面
                itemHolder.coverView?.visibility = View.GONE
                itemHolder.audioStateView.visibility = View.VISIBLE
                itemHolder.durationView.visibility = View.VISIBLE
            }

            2 -> {
                // 隐藏封面、播放按钮与时间
                itemHolder.coverView?.visibility = View.GONE
                itemHolder.audioStateView.visibility = View.GONE
                itemHolder.durationView.visibility = View.GONE
            }
        }
    }

    inner class AudioViewHolder(itemView: View, val visibilityState: Int) :
        RecyclerView.ViewHolder(itemView) {
        val root: ConstraintLayout = itemView.findViewById(R.id.audio_res_item_root)
        val nameView: TextView = itemView.findViewById(R.id.tv_material_name)
        val durationView: TextView = itemView.findViewById(R.id.tv_material_duration)
        val audioStateView: AudioStateView = itemView.findViewById(R.id.img_material_audio)
        /**
         * Nullable because findViewById returns null when the layout has no such view; every use
         * goes through a safe call.
         */
        val coverView: ImageView? = itemView.findViewById(R.id.img_material_cover)
    }

    /**
     * Rows are matched by id. The selected set passed in is not stored, so selection plays no part
     * in the diff.
     */
    class ItemDiffCallback(
        private val oldList: List<MaterialDataItem>,
        private val newList: List<MaterialDataItem>,
        selectedIds: LinkedHashSet<Long>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldList.size
        override fun getNewListSize(): Int = newList.size
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition].id == newList[newItemPosition].id
        }

        /**
         * Play progress is not compared, so a change in progress alone never causes a rebind;
         * updateProgress handles progress directly.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            return oldItem.audioState == newItem.audioState
                    && oldItem.materialName == newItem.materialName
                    && oldItem.duration == newItem.duration
                    && oldItem.fileLocalPath == newItem.fileLocalPath
                    && oldItem.durationMs == newItem.durationMs
                    && oldItem.isAddedToService == newItem.isAddedToService
        }
    }

}
