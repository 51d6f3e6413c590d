/*
 * Shows one type of resource as a two-column grid, with an empty-state panel instead when that
 * type has no items. Subclasses supply the type and how an item is added; everything else is
 * shared. The adapter is fed from ResourceListHolder.itemsFor(type). Service flows trigger
 * notifyDataSetChanged and a recheck of empty versus filled. A long press switches into manage
 * mode and exitManageMode switches back, both keeping the service's manage status in step. Binding
 * and adapter exist only between onCreateView and onDestroyView, and every collector runs in
 * viewLifecycleOwner's scope, so collectors stop with the view.
 */
package com.yy.yycampro.home.main.resourcelibrary

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.yy.yycampro.baselib.api.home.resourcelibrary.IResourceLibraryService
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceType
import com.yy.yycampro.baselib.utils.ext.showToast
import com.yy.yycampro.home.R
import com.yy.yycampro.home.databinding.FragmentResourceLibrarySharedBinding
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import com.yy.yycampro.home.main.HomeActivity
import unnamed.ActivityTracker
import unnamed.AxisCenter
import unnamed.BaseFragment
import unnamed.EventViewModel
import unnamed.ResourceAdapter
import unnamed.ResourceListHolder
import unnamed.ResourceSpanSizeLookup

abstract class ResourceLibrarySharedFragment : BaseFragment() {

    /**
     * True while the grid is in editing mode; it is set only by the long-press handler and cleared
     * only by exitManageMode, which stops either side from toggling twice.
     */
    var manageMode = false
    /**
     * Null before the view is set up and after it is destroyed, which is why every use goes
     * through a safe call.
     */
    var adapter: ResourceAdapter? = null
    /**
     * Cap checked by openOfficialMaterial: with 500 or more items of this type it shows a toast
     * and sends nothing.
     */
    val maxItemCount = 500
    var binding: FragmentResourceLibrarySharedBinding? = null
    /**
     * Looked up on the first getService call and cached after that; the value may be null.
     */
    val serviceLazy = lazy {
        AxisCenter.getService(IResourceLibraryService::class.java)
    }

    companion object {
        private const val TAG = "ResourceLibrarySharedFragment"
    }

    abstract fun getResourceType(): ResourceType

    /**
     * Final, so every subclass uses the same layout; the binding is inflated without attaching to
     * container and its rootLayout becomes the fragment view.
     */
    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentResourceLibrarySharedBinding.inflate(inflater, container, false)
        return binding?.rootLayout
    }

    /**
     * Dropping both references means clicks or flow emissions that arrive late find nothing to
     * update.
     */
    final override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        adapter = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The empty-state button and the footer both lead to official material; the count, icon
        // and label views all call the subclass's addItem.
        binding?.emptyText?.setOnClickListener {
            openOfficialMaterial()
        }
        binding?.footerText?.setOnClickListener {
            openOfficialMaterial()
        }
        binding?.countText?.setOnClickListener {
            addItem()
        }
        binding?.iconImage?.setOnClickListener {
            addItem()
        }
        binding?.labelText?.setOnClickListener {
            addItem()
        }
        // Two columns; the lookup gets this fragment so it can decide how many spans each position
        // takes.
        val gridLayoutManager = GridLayoutManager(activity, 2)
        gridLayoutManager.spanSizeLookup = ResourceSpanSizeLookup(this)
        binding?.recyclerView?.layoutManager = gridLayoutManager

        val type = getResourceType()
        val onAddClick: () -> Unit = {
            addItem()
        }
        val onItemSelected: (ResourceItem) -> Unit = { item ->
            onItemClick(item)
        }
        // Entering manage mode happens once: relativeLayout is shown, contentLayout is hidden and
        // the adapter switches to editing; further long presses change nothing here.
        val onItemLongClick: () -> Unit = {
            if (!manageMode) {
                manageMode = true
                binding?.relativeLayout?.visibility = View.VISIBLE
                binding?.contentLayout?.visibility = View.GONE
                adapter?.setEditing(true)
            }
        }
        val onOfficialClick: () -> Unit = {
            openOfficialMaterial()
        }
        // The checked item is ignored; a checkbox click only rechecks whether the list or the
        // empty panel is shown.
        val onItemCheckboxClick: (ResourceItem?) -> Unit = {
            updateRecycleViewVisible()
        }
        val service = AxisCenter.getService(IResourceLibraryService::class.java)
        // Ids of the items of this type that are currently in use
        val currentUseIds = ArrayList<Long>()
        service?.currentUseItemsMap?.get(type)?.let {
            currentUseIds.addAll(it)
        }
        // The adapter has no long-press hook of its own; this is the manage-mode entry.
        val onItemLongPress: (ResourceItem) -> Unit = { _: ResourceItem ->
                KLog.i(TAG, "onItemLongPress: $type")
                // The service is told manage mode is on each time an item is long-pressed, even
                // when the fragment is already in manage mode.
                service?.updateManageStatusFlow(true)
                onItemLongClick()
            }
        // The adapter takes: row tap (puts the item on the home workspace or takes it off, and
        // selects or unselects it for use; the workspace and the service answer whether it may be
        // selected), edit-mode check count, header (add), footer (official
        // material) and the item's preview button (image and video rows), which goes to
        // onItemSelected. The adapter has no long-press hook, so onItemLongPress is not attached.
        val resourceAdapter = ResourceAdapter(
            ResourceListHolder.itemsFor(type),
            currentUseIds,
            type,
            { id: Long, selected: Boolean, item: ResourceItem ->
                // The item goes onto (or off) the home workspace first; a widget the workspace
                // refuses is not selected.
                val workspace = (ActivityTracker.currentActivity as? HomeActivity)?.getWorkspaceView()
                if (selected) {
                    workspace?.addResourceItem(item) != false && service?.selectItem(type, id) == true
                } else {
                    workspace?.deleteWidget(item)
                    service?.unselectItem(type, id) == true
                }
            },
            { _: Int -> onItemCheckboxClick(null) },
            { onAddClick() },
            { onOfficialClick() },
            { item: ResourceItem -> onItemSelected(item) }
        )
        this.adapter = resourceAdapter
        binding?.recyclerView?.adapter = resourceAdapter
        // Sets the initial empty or filled state before any flow emits.
        updateRecycleViewVisible()
        observeUseItemsChanged()
        val iResourceLibraryService = getService()
        iResourceLibraryService?.let {
            // Only image and video items are observed here; for other types `return` leaves
            // onViewCreated, which skips nothing because this is the last step, and subclass code
            // after super still runs.
            val itemsChangedFlow = when (getResourceType()) {
                ResourceType.ImageType -> iResourceLibraryService.imageItemsChangedFlow
                ResourceType.VideoType -> iResourceLibraryService.videoItemsChangedFlow
                else -> return
            }
            observeItemsChanged(itemsChangedFlow)
        }
    }

    /**
     * Any emission redraws all rows; the emitted value itself is ignored.
     */
    private fun observeUseItemsChanged() {
        viewLifecycleOwner.lifecycleScope.launch {
            getService()?.useItemsChangedFlow?.collect {
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Only a true emission refreshes the rows and the empty state; false is ignored.
     */
    private fun observeItemsChanged(itemsChangedFlow: SharedFlow<Boolean>) {
        viewLifecycleOwner.lifecycleScope.launch {
            itemsChangedFlow.collect { changed ->
                if (changed) {
                    adapter?.setItems(ResourceListHolder.itemsFor(getResourceType()))
                    updateRecycleViewVisible()
                }
            }
        }
    }

    fun getService(): IResourceLibraryService? {
        return serviceLazy.value
    }

    abstract fun addItem()

    // Subclasses may react to a click on an item
    open fun onItemClick(item: ResourceItem) {

    }

    /**
     * Reverses the long-press handling and reports manage mode off to the service; it does nothing
     * when not in manage mode, so repeated calls don't send false again.
     */
    fun exitManageMode() {
        if (manageMode) {
            manageMode = false
            binding?.relativeLayout?.visibility = View.GONE
            binding?.contentLayout?.visibility = View.VISIBLE
            adapter?.setEditing(false)
            getService()?.updateManageStatusFlow(false)
        }

    }

    /**
     * Chooses between the empty panel and the grid from the current item list. For example, with
     * no images the subtitle is image_hint, the title is add_image, the button reads
     * add_space_image in the official style and the footer shows official_picture; with no text
     * items the subtitle is text_hint, the button is bold and the footer is hidden.
     */
    fun updateRecycleViewVisible() {
        val isShowOfficialMaterial =
            getResourceType() == ResourceType.ImageType || getResourceType() == ResourceType.VideoType
        val isEmpty = ResourceListHolder.itemsFor(getResourceType()).isEmpty()
        if (isEmpty) { //没有消息
            KLog.i(TAG, "updateRecycleViewVisible show addLayout")
            binding?.contentLayout?.visibility = View.INVISIBLE
            binding?.linearLayout?.visibility = View.VISIBLE
            // Text, audio and widget types all share the text hint.
            binding?.subtitleText?.text = when (getResourceType()) {
                ResourceType.ImageType -> getString(R.string.image_hint)
                ResourceType.VideoType -> getString(R.string.video_hint)
                else -> getString(R.string.text_hint)
            }
            // This `when` is used as an expression with no else, so it must cover every
            // ResourceType; adding a type means adding a branch here and in actionText.
            binding?.titleText?.text = when (getResourceType()) {
                ResourceType.ImageType -> getString(R.string.add_image)
                ResourceType.VideoType -> getString(R.string.add_video)
                ResourceType.TextType -> getString(R.string.add_text)
                ResourceType.AudioType -> getString(R.string.add_audio)
                ResourceType.WidgetType -> getString(R.string.add_widget)
            }
            binding?.emptyText?.text = when (getResourceType()) {
                ResourceType.ImageType -> getString(R.string.add_space_image)
                ResourceType.VideoType -> getString(R.string.add_brand_new_video)
                else -> getString(R.string.create_content_of_your_own)
            }
            // Image and video get the official-material button style; every other type gets the
            // bold plain style.
            binding?.emptyText?.apply {
                if(isShowOfficialMaterial){
                    this.setBackgroundResource(R.drawable.bg_empty_official_button)
                    val color = ContextCompat.getColor(this.context, R.color._19A5E7)
                    this.setTextColor(color)
                    this.setTypeface(null, Typeface.NORMAL)
                }
                else{
                    this.setBackgroundResource(R.drawable.bg_empty_button)
                    val color = ContextCompat.getColor(this.context, R.color._1B1B1E)
                    this.setTextColor(color)
                    this.setTypeface(null, Typeface.BOLD)
                }
            }
            binding?.footerText?.visibility = if(isShowOfficialMaterial){ View.VISIBLE } else { View.GONE }
            if(isShowOfficialMaterial){
                binding?.footerText?.text = if(getResourceType() == ResourceType.ImageType){ getString(R.string.official_picture) } else { getString(R.string.official_video) }
            }
            // INVISIBLE rather than GONE keeps the list's space in the layout.
            binding?.recyclerView?.visibility = View.INVISIBLE
        } else {
            binding?.contentLayout?.visibility = View.VISIBLE
            binding?.linearLayout?.visibility = View.INVISIBLE
            binding?.recyclerView?.visibility = View.VISIBLE
            binding?.actionText?.text = when (getResourceType()) {
                ResourceType.ImageType -> getString(R.string.add_new_image)
                ResourceType.VideoType -> getString(R.string.add_new_video)
                ResourceType.TextType -> getString(R.string.add_new_text)
                ResourceType.AudioType -> getString(R.string.add_new_audio)
                ResourceType.WidgetType -> getString(R.string.add_new_widget)
            }
        }
    }

    /**
     * The limit is checked first, so a full list never reaches the parent check or sends an event.
     */
    fun openOfficialMaterial() {
        val itemsFor = ResourceListHolder.itemsFor(getResourceType())

        if (itemsFor.size >= maxItemCount) {
            showToast(R.string.resource_library_out_of_limit_hint)
            return
        }
        val parentFragment = parentFragment ?: run {
            KLog.e(TAG, "openOfficialMaterial: parentFragment is null, type=${getResourceType()}, skip")
            return
        }
        KLog.i(TAG, "openOfficialMaterial: type=${getResourceType()}")
        // The ViewModel is scoped to the parent fragment, so the parent and any sibling page share
        // the same instance and its events.
        val eventViewModel = ViewModelProvider(parentFragment).get(EventViewModel::class.java)
        // trySend doesn't suspend, and its result isn't checked.
        eventViewModel.events.trySend(getResourceType())
    }
}
