/*
 * Shows the workspace widgets in use as a reorderable list and keeps the list, the workspace
 * selection and the overlay layer order in step. The fragment builds one item list, newest use
 * first, and the adapter and drag callback share that same list object. Row clicks, workspace taps
 * and drops all go through selectItem, moveSelectedItem or syncItemOrder. The workspace callbacks,
 * edit mode and canvas scale mode are set up in onViewCreated and undone in onDestroyView, which
 * also reconciles widgets whose visibility was toggled here.
 */
package com.yy.yycampro.home.main.resourcelibrary.workspace

import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.yy.yycampro.baselib.api.home.resourcelibrary.IResourceLibraryService
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceType
import com.yy.yycampro.home.R
import com.yy.yycampro.home.databinding.FragmentAllWidgetsPreviewBinding
import com.yy.yycampro.home.databinding.ItemAllWidgetsSortBinding
import com.yy.yycampro.home.impl.thunder.texture.api.TextureFrameFacade
import com.yy.yycampro.home.main.HomeActivity
import com.yy.yycampro.home.main.HomeViewModel
import java.io.File
import tv.athena.klog.api.KLog
import unnamed.ActivityTracker
import unnamed.AxisCenter
import unnamed.DeviceSupport

class AllWidgetsPreviewFragment : Fragment() {

    private var _binding: FragmentAllWidgetsPreviewBinding? = null
    private val homeViewModel: HomeViewModel by activityViewModels()
    private val resourceLibraryService = AxisCenter.serviceLookup.getService(IResourceLibraryService::class.java)
    /**
     * Built once when the fragment is constructed. The use list is reversed, so index 0 is the
     * last-used item, which is the topmost layer. Each entry is resolved by type and id in the
     * service's per-type lists. Audio entries, unknown types and ids with no match are dropped.
     * Widget ids fall back to remoteWidgetItems. If there is no service, the list is empty.
     */
    private val items = resourceLibraryService?.getCurrentUseItemList()?.asReversed()
        ?.mapNotNull { useItem ->
            when (ResourceType.entries.firstOrNull { it.value == useItem.type }) {
                ResourceType.TextType -> resourceLibraryService.textItems.firstOrNull { it.id == useItem.id }
                ResourceType.ImageType -> resourceLibraryService.imageItems.firstOrNull { it.id == useItem.id }
                ResourceType.AudioType -> null
                ResourceType.VideoType -> resourceLibraryService.videoItems.firstOrNull { it.id == useItem.id }
                ResourceType.WidgetType -> resourceLibraryService.widgetItems.firstOrNull { it.id == useItem.id }
                    ?: resourceLibraryService.getRemoteWidgetItems().firstOrNull { it.id == useItem.id }
                null -> null
            }
        }
        ?.toMutableList()
        ?: mutableListOf()
    private var adapter: PreviewAdapter? = null

    /**
     * Throws outside the onCreateView to onDestroyView window. Code that may run after that uses
     * _binding directly.
     */
    val binding: FragmentAllWidgetsPreviewBinding get() = checkNotNull(_binding) { "Binding is null" }

    companion object {
        fun ResourceItem.resourceType(): ResourceType = when (this) {
            is ResourceItem.TextItem -> ResourceType.TextType
            is ResourceItem.ImageItem -> ResourceType.ImageType
            is ResourceItem.WidgetItem -> ResourceType.WidgetType
            is ResourceItem.AudioItem -> ResourceType.AudioType
            is ResourceItem.VideoItem -> ResourceType.VideoType
        }

        /**
         * Returns null when the current activity is not a HomeActivity, so every caller has to
         * tolerate a missing workspace.
         */
        fun getWorkspaceView(): WorkspaceView? {
            val act = ActivityTracker.currentActivity as? HomeActivity
            return act?.getWorkspaceView()
        }

        /**
         * Compares screen coordinates, so callers pass rawX and rawY. Rect.contains includes the
         * left and top edges but not the right and bottom. For a view at (100,200) that is 50
         * wide, x=149 hits and x=150 misses.
         */
        fun isPointInView(x: Int, view: View, y: Int): Boolean {
            if (view.visibility != View.VISIBLE) return false

            val location = IntArray(2).also { view.getLocationOnScreen(it) }
            val left = location[0]
            val top = location[1]
            val right = left + view.width
            val bottom = top + view.height
            return Rect(left, top, right, bottom).contains(x, y)
        }
    }

    var selectedItem: ResourceItem? = null
    var previewFlag = false
    var selectedPosition = -1
    /**
     * Ids whose widget visibility was toggled from a row's visibility button. Insertion order is
     * kept and duplicates collapse. onDestroyView consumes and clears the set.
     */
    private val pendingRefreshIds = linkedSetOf<Long>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val currentActivity = ActivityTracker.currentActivity
        _binding = FragmentAllWidgetsPreviewBinding.bind(
            inflater.inflate(
            if (currentActivity != null && (currentActivity as? DeviceSupport)?.isTablet() == true) R.layout.fragment_all_widgets_preview_hd
            else R.layout.fragment_all_widgets_preview, container, false
        ))
        return binding.rootLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Deferred with post, and the workspace is looked up again inside the runnable because it
        // may be gone by then.
        getWorkspaceView()?.post {
            getWorkspaceView()?.apply {
                this.setPreviewMode(true)
                this.setTouchEnabled(true)

                // The workspace reports a selection by item, so the row index is looked up in the
                // shared list.
                this.onWidgetSelected = { item ->
                    item?.let { selectItem(items.indexOf(it), it) }    // 同步左栏选中态
                }
                // Only a deletion of the selected widget resets the selection; other deletions
                // leave the rows unchanged.
                this.onWidgetDeleted = { deletedItem ->
                    if (selectedItem == deletedItem) {
                        selectedItem = null
                        selectedPosition = -1
                        adapter?.notifyDataSetChanged()
                        updateSelectionUi()
                    }
                }

                // 点击空白处退出编辑
                this.onBlankAreaTap = {
                    KLog.i("AllWidgetsPreviewFragment", "tap blank area, exit fullscreen")
                    requireActivity().supportFragmentManager.beginTransaction()
                        .remove(this@AllWidgetsPreviewFragment).commit()
                }
            }
        }
        adapter = PreviewAdapter(
            items,
            onPrimaryClick = { item, position ->
                selectItem(position, item)
            },
            onSecondaryClick = { item, position ->
                val child = getWorkspaceView()?.findWidgetByResourceItem(item)
                if (child != null) {
                    // The id is recorded so onDestroyView can reconcile this widget. The row is
                    // rebound even when no widget is found, so its button alpha reflects the
                    // current state.
                    pendingRefreshIds.add(item.id)
                    child.visibility = if (child.visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
                    child.updateRenderStateByShowType()
                }
                adapter?.notifyItemChanged(position)
            }
        )
        binding.widgetRecyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@AllWidgetsPreviewFragment.adapter
        }
        // The callback writes to adapter.items, which is this fragment's items list, so every drag
        // step reorders both.
        val touchHelper = ItemTouchHelper(
            ReorderTouchCallback(
                adapter = adapter!!,
                onItemMoved = { _, _, _ ->
                    selectedItem?.let { selectedPosition = items.indexOf(it) }
                    syncItemOrder()
                },
                onItemDropped = { item, fromPos ->
                    val behind = item.resourceType()
                    val front = adapter?.itemCount?.minus(1)?.minus(items.indexOf(item)) ?: return@ReorderTouchCallback
                    resourceLibraryService?.reorderUseItem(behind, item.id, front)
                }
            )
        )
        touchHelper.attachToRecyclerView(binding.widgetRecyclerView)
        // The selection toolbar starts hidden; updateSelectionUi shows it once something is
        // selected.
        binding.firstLinearLayout.visibility = View.GONE
        // Moving by -1 moves the item up the list, which is toward the front layer.
        binding.sixthLinearLayout.setOnClickListener {
            this.moveSelectedItem(-1)
        }
        binding.fourthLinearLayout.setOnClickListener {
            this.moveSelectedItem(1)
        }
        binding.fifthLinearLayout.setOnClickListener {
            // Re-applies the selected widget's render state and rebinds its row. Nothing happens
            // without a selection.
            getWorkspaceView()?.findWidgetByResourceItem(selectedItem ?: return@setOnClickListener)
                ?.apply {
                    updateRenderStateByShowType()
                    this@AllWidgetsPreviewFragment.adapter?.notifyItemChanged(selectedPosition)
                }
        }
        binding.thirdLinearLayout.setOnClickListener {
            previewFlag = !previewFlag
            binding.frameContainer.visibility = if (previewFlag) View.VISIBLE else View.GONE
        }
        // Clears the selection and rebinds only the row that had been highlighted.
        binding.secondLinearLayout.setOnClickListener {
            val previousPosition = selectedPosition
            selectedItem = null
            selectedPosition = -1
            if (previousPosition != -1) adapter?.notifyItemChanged(previousPosition)
            updateSelectionUi()
        }
        binding.iconImageView.setOnClickListener {
            previewFlag = false
            binding.frameContainer.visibility = View.GONE
        }
        binding.frameContainer.visibility = View.GONE
        previewFlag = false
        binding.imageView.setOnClickListener {
            requireActivity().supportFragmentManager.beginTransaction()
                .remove(this@AllWidgetsPreviewFragment).commit()
        }
        // 手指抬起时选中落点下的控件
        binding.rootLayout.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                val workspaceView = getWorkspaceView()
                val targetPosition = items.indexOfFirst { item ->
                    workspaceView?.findWidgetByResourceItem(item)
                        ?.let { isPointInView(event.rawX.toInt(), it, event.rawY.toInt()) } == true
                }
                if (targetPosition != -1) selectItem(targetPosition, items[targetPosition])
            }
            true
        }
        // 进入编辑态
        AxisCenter.serviceLookup.getService(IResourceLibraryService::class.java)?.updateResourceLibEdit(true)

        // 编辑态下画布铺满预览窗口
        KLog.i("HomeViewModel", "forceFullScreenPreviewForEdit")
        homeViewModel.thunderApi?.setLocalCanvasScaleMode(2)
    }

    override fun onDestroyView() {
        // Each toggled widget the workspace reports as not visible has its view visibility flipped
        // once more, and then every toggled widget re-applies its render state. The ids are copied
        // to a set before iterating.
        getWorkspaceView()?.apply {
            if (pendingRefreshIds.isNotEmpty()) {
                val refreshIds = pendingRefreshIds.toSet()
                items.forEach { item ->
                    if (item.id in refreshIds) {
                        if (!isWidgetVisible(item)) {
                            findWidgetByResourceItem(item)?.apply {
                                this.visibility = if (this.visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
                            }
                        }
                        findWidgetByResourceItem(item)?.updateRenderStateByShowType()
                    }
                }
                pendingRefreshIds.clear()
            }

            // The callbacks are detached so the workspace stops calling into this fragment once
            // its view is gone.
            this.onWidgetSelected = null
            this.onWidgetDeleted = null
            this.onBlankAreaTap = null
            this.setPreviewMode(false)
            this.setTouchEnabled(false)
        }

        // 通知编辑态结束
        AxisCenter.serviceLookup.getService(IResourceLibraryService::class.java)?.updateResourceLibEdit(false)
        // Undoes the scale mode forced in onViewCreated, then shows the resource library again
        // through the activity-scoped HomeViewModel.
        homeViewModel.restorePreviewScaleMode()
        (ActivityTracker.currentActivity as? HomeActivity)?.let { home ->
            ViewModelProvider(home).get(HomeViewModel::class.java).showResourceLibrary(home.supportFragmentManager)
        }
        // The adapter is dropped before super.onDestroyView, and the binding is cleared only after
        // it.
        adapter = null
        super.onDestroyView()
        _binding = null
    }

    /**
     * The old row is rebound only if it differs from the new one, which avoids a second notify for
     * the same position. The workspace is told to select the widget only when it has not already
     * selected it. Without that check, its onWidgetSelected callback would call back into this
     * method.
     */
    fun selectItem( position: Int, item: ResourceItem) {
        val previousPosition = selectedPosition
        selectedItem = item
        selectedPosition = position
        if (previousPosition != -1 && previousPosition != position) adapter?.notifyItemChanged(previousPosition)
        adapter?.notifyItemChanged(position)
        updateSelectionUi()

        getWorkspaceView()?.apply {
            if (currentSelectedView?.resourceItem != item) {
                selectWidget(findWidgetByResourceItem(item))
            }
        }
    }

    fun updateSelectionUi() {
        // Uses the nullable binding so that workspace callbacks arriving after the view is
        // destroyed are ignored.
        val currentBinding = _binding ?: return
        currentBinding.firstLinearLayout.visibility =
            if (selectedItem != null) View.VISIBLE else View.GONE
    }

    /**
     * An unselected item or one missing from the list returns early, which also covers an empty
     * list before coerceIn runs. Example with 4 rows: row 2 with step -1 moves to row 1, brings
     * the widget forward, and reorders to use index 4 - 1 - 1 = 2. A move past either end is
     * clamped, and a move to the same row returns.
     */
    fun moveSelectedItem(step: Int) {
        val currentItem = selectedItem ?: return
        val from = items.indexOf(currentItem)
        if (from < 0) return
        val to = (from + step).coerceIn(0, items.lastIndex)
        if (to == from) return
        val removedItem = items.removeAt(from)
        items.add(to, currentItem)
        adapter?.notifyItemMoved(from, to)
        selectedPosition = to

        getWorkspaceView()?.apply {
            if (step < 0) bringWidgetForward(currentItem)
            else sendWidgetBackward(currentItem)
        }
        resourceLibraryService?.reorderUseItem(removedItem.resourceType(), removedItem.id, items.size - 1 - to)
        syncItemOrder()
    }

    fun syncItemOrder() {
        // 图层顺序自底向上，与列表顺序相反
        val newOrder = items.asReversed().map { it.id.toString() }
        TextureFrameFacade.getInstance().ensureOverlayLayerApi().apply {
            // The order is published only while the overlay API is ready, and only under its lock.
            // When it is not ready, the call does nothing and nothing is queued.
            synchronized(lock) {
                if (ready) {
                    orderedIds = newOrder.toList()
                    val layerIndexes = LinkedHashMap<String, Int>()
                    newOrder.forEachIndexed { index, id -> layerIndexes[id] = index }
                    notifiers.forEach { it.onLayerOrderChanged(layerIndexes) }
                }
            }
        }
    }

    inner class PreviewAdapter(
        val items: MutableList<ResourceItem>,
        private val onPrimaryClick: (ResourceItem, Int) -> Unit,
        private val onSecondaryClick: (ResourceItem, Int) -> Unit,
    ) : RecyclerView.Adapter<PreviewAdapter.ItemViewHolder>() {

        init {
            // Stable ids come from item.id, so every id in the list must be unique for moves and
            // animations to match the right rows.
            setHasStableIds(true)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            return ItemViewHolder(ItemAllWidgetsSortBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

        override fun getItemCount(): Int = items.size
        override fun getItemId(position: Int): Long = items[position].id

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val item = items[position]
            val selected = position == selectedPosition
            // With no workspace, a row is shown as visible. The visibility button is dimmed to 0.3
            // alpha when the widget is hidden.
            val hidden = getWorkspaceView()?.let { !it.isWidgetVisible(item) } ?: false

            holder.binding.apply {
                val context = root.context
                firstImage.scaleType = ImageView.ScaleType.CENTER_CROP
                when (item) {
                    is ResourceItem.TextItem -> Glide.with(context).load(File(item.path)).into(firstImage)
                    is ResourceItem.ImageItem -> if (item.h > item.w && item.w > 0) {
                        firstImage.scaleType = ImageView.ScaleType.FIT_CENTER
                        Glide.with(context).load(File(item.path))
                            .fitCenter().into(firstImage)
                    } else Glide.with(context).load(File(item.path)).centerCrop().into(firstImage)
                    is ResourceItem.WidgetItem -> {
                        firstImage.scaleType = ImageView.ScaleType.FIT_CENTER
                        Glide.with(context).load(item.icon).error(R.drawable.bg)
                            .fitCenter().into(firstImage)
                    }

                    is ResourceItem.VideoItem -> if (item.h > item.w && item.w > 0) {
                        firstImage.scaleType = ImageView.ScaleType.FIT_CENTER
                        Glide.with(context).load(File(item.path))
                            .fitCenter().into(firstImage)
                    } else Glide.with(context).load(File(item.path)).centerCrop().into(firstImage)
                    else -> firstImage.setImageDrawable(null)
                }
                // Items with no play info count as showType 0. Only showType 1 gets the first
                // divider color.
                val showType = item.playInfo?.showType ?: 0
                divider.setBackgroundColor(
                    if (showType == 1) Color.parseColor("#2bd5ff") else Color.parseColor("#FFAA44")
                )
                root.background = if (selected) {
                    ContextCompat.getDrawable(context, R.drawable.ic_djsx_select)
                } else {
                    null
                }
                secondImage.alpha = if (hidden) 0.3f else 1f

                // Both click handlers read bindingAdapterPosition when the click happens, so rows
                // moved by a drag report their current index.
                root.setOnClickListener { onPrimaryClick(item, holder.bindingAdapterPosition) }
                secondImage.setOnClickListener { onSecondaryClick(item, holder.bindingAdapterPosition) }
            }
        }

        inner class ItemViewHolder(
            val binding: ItemAllWidgetsSortBinding,
        ) : RecyclerView.ViewHolder(binding.root)
    }

    class ReorderTouchCallback(
        private val adapter: PreviewAdapter,
        private val onItemMoved: (fromPos: Int, toPos: Int, item: ResourceItem) -> Unit,
        private val onItemDropped: (item: ResourceItem, fromPos: Int) -> Unit,
    ) : ItemTouchHelper.Callback() {

        /**
         * These fields hold state for one drag. They are set by onMove and consumed and reset in
         * clearView.
         */
        private var dragStartPosition = RecyclerView.NO_POSITION
        private var draggedItem: ResourceItem? = null

        override fun isLongPressDragEnabled(): Boolean = true

        override fun isItemViewSwipeEnabled(): Boolean = false

        /**
         * Rows can only be dragged vertically; swipe is disabled, so onSwiped never does anything.
         */
        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
        ): Int = makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder,
        ): Boolean {
            val from = viewHolder.bindingAdapterPosition
            val to = target.bindingAdapterPosition
            if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) {
                return false
            }
            // Only the first onMove of a drag sets the start position; later moves keep the
            // original row.
            if (dragStartPosition == RecyclerView.NO_POSITION) {
                dragStartPosition = from
            }

            // The row is moved in the shared list and the RecyclerView in one step. onItemMoved
            // then resyncs the layer order on every step of the drag, not just on drop.
            val movedItem = adapter.items.removeAt(from)
            adapter.items.add(to, movedItem)
            adapter.notifyItemMoved(from, to)
            draggedItem = movedItem
            onItemMoved(from, to, movedItem)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
                viewHolder.itemView.animate()
                    .scaleX(1.04f)
                    .scaleY(1.04f)
                    .alpha(0.95f)
                    .setDuration(120L)
                    .start()
            }
        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            viewHolder.itemView.animate()
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
                .setDuration(120L)
                .start()
            // draggedItem is set only by onMove, so a long press released without moving never
            // reports a drop.
            draggedItem?.let { item ->
                onItemDropped(item, dragStartPosition)
            }
            dragStartPosition = RecyclerView.NO_POSITION
            draggedItem = null
        }
    }
}
