/*
 * Drives a RecyclerView of beauty effect entries held in items, and each entry's type code picks
 * its view holder. Face entries are first prepared in the separate faceItems list by setFaceItems,
 * then spliced onto the front of items by addFaceItems. A shared title item is kept at position 0,
 * with an optional self entry right after it. The flags hasSelfFace, hasDetailFaceItems,
 * hasSkinGroup and faceItemsAdded decide what gets inserted, so they should be set before those
 * two calls run. Selection and usage changes mutate entries in place and then refresh the whole
 * list.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.ui.bridge.commonSingleService

import unnamed.BaseEffectViewHolder
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.DialogUtils
import unnamed.EffectListItem
import unnamed.FaceAdjustViewHolder
import unnamed.IntelligentShapeViewHolder
import unnamed.ResourceUtils
import unnamed.TitleViewHolder
import unnamed.TopicDownloadViewHolder
import unnamed.TopicGroupViewHolder
import unnamed.TopicViewHolder
import unnamed.ViewInflateUtils

class FaceAdjustListAdapter(
    val lifecycleOwner:BeautyManager?,
    val beautyComponent:BeautyComponentViewModel?): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list for getItemCount, getItemViewType and binding; every change to it needs a
     * following notify call before the view shows it.
     */
    internal val items = ArrayList<EffectListItem>()
    // 表情动作
    val faceItems = ArrayList<EffectListItem>()

    /**
     * Becomes true once faceItems have been copied into items; after that, addOrRemoveSelfItem
     * edits both lists instead of only faceItems.
     */
    var faceItemsAdded = false
    /**
     * Root view of the row last bound to the entry whose topicName is "SlimBodyIntensity"; stays
     * null until such a row is bound.
     */
    var slimBodyView:View? = null


    // 皮肤组
    val skinGroupItem: EffectListItem.GroupItem by lazy {
        // Built once on first access, so addFaceItems always inserts the same instance.
        EffectListItem.GroupItem(ResourceUtils.getString(2131886418),ResourceUtils.getDrawable(2131232685),true)
    }

    val intelligentGroupItem: EffectListItem.GroupItem by lazy {
        EffectListItem.GroupItem(ResourceUtils.getString(2131887280), ResourceUtils.getDrawable(2131232723))
    }


    /**
     * Must be true, together with hasSelfFace and a non-empty list, before the self entry is put
     * into faceItems; while it is false addOrRemoveSelfItem does nothing.
     */
    var hasDetailFaceItems = false

    /**
     * When true, addFaceItems places skinGroupItem right after the face entries, but only if there
     * are face entries at all.
     */
    var hasSkinGroup = false

    /**
     * 是否需要在面部列表中展示自己的key
     */
    var hasSelfFace = false

    /**
     * Replaces faceItems without notifying, so the new entries reach the screen only after
     * addFaceItems; ensureFirstReturnItem here already repositions titleItem in items.
     */
    internal fun setFaceItems(list:ArrayList<EffectListItem>){
        faceItems.clear()
        // Example: with hasSelfFace and hasDetailFaceItems true and list [A, B], faceItems becomes
        // [self, A, B]; with an empty list it stays empty and gets no self entry.
        if (hasSelfFace && list.isNotEmpty() && hasDetailFaceItems) {
            faceItems.add(selfFaceItem)
        }
        faceItems.addAll(list)
        BeautyLog.logInfo("FaceAdjustListAdapter","setFaceItems: list:$faceItems, selfFace:$hasSelfFace, hasDetailFaceItems:$hasDetailFaceItems")
        ensureFirstReturnItem()
    }

    internal fun addFaceItems(){
        faceItemsAdded = true
        if (hasSkinGroup){
            // The skin group goes in first at index 0, so the face entries inserted next land in
            // front of it.
            if (faceItems.isNotEmpty()) items.add(0,skinGroupItem)
        }
        if (faceItems.isNotEmpty()){
            items.addAll(0,faceItems)
        }
        // Example: faceItems [self, A, B], items [X] and hasSkinGroup true give [skin, X], then
        // [self, A, B, skin, X], and finally [title, self, A, B, skin, X].
        ensureFirstReturnItem()
        BeautyLog.logInfo("FaceAdjustListAdapter","addFaceItems: items.len:${items.size}, selfFace=$hasSelfFace")
        notifyDataSetChanged()
    }

    internal fun addOrRemoveSelfItem(addSelf:Boolean){
        // Nothing is changed when there are no face entries or no detail items, and a repeated add
        // or remove is ignored below.
        if (!hasDetailFaceItems || faceItems.isEmpty()) {
            BeautyLog.logWarn(TAG, "addOrRemoveSelfItem: no face:${faceItems.isEmpty()} or no detail:$hasDetailFaceItems")
            return
        }

        if (hasSelfFace && addSelf) {
            BeautyLog.logWarn(TAG, "addOrRemoveSelfItem: add ignore, self item has exist!")
            return
        }

        if (!hasSelfFace && !addSelf) {
            BeautyLog.logWarn(TAG, "addOrRemoveSelfItem: remove ignore, self item not exist!")
            return
        }

        BeautyLog.logInfo(TAG, "addOrRemoveSelfItem: addSelf=$addSelf, isAddingFace=$faceItemsAdded")

        hasSelfFace = addSelf

        // Before addFaceItems has run only faceItems needs the entry, because addFaceItems will
        // copy it into items later.
        if (!addSelf) {
            this.faceItems.remove(selfFaceItem)
            this.items.remove(selfFaceItem)
        } else if (!faceItemsAdded) {
            if (faceItems.isNotEmpty() && !faceItems.contains(selfFaceItem)) {
                faceItems.add(0,selfFaceItem)
            }
        } else {
            this.faceItems.add(0,selfFaceItem)
            // Index 1 is the slot right after titleItem, which ensureFirstReturnItem keeps at
            // index 0 whenever faceItems is non-empty.
            this.items.add(1,selfFaceItem)
        }
        notifyDataSetChanged()
    }

    /**
     * 取消所有美容和话题选中
     */
    internal fun deselectBeautyAndTopicItems(){
        BeautyLog.logInfo(TAG,"[changeBeautyAndTopicItemNotSelected]")
        // Entries of type 2, 3 and 4 are collected first and changed afterwards, and one
        // notifyDataSetChanged then redraws every row.
        val list = ArrayList<EffectListItem>()
        items.forEach {
            // 仅处理类型为 2、3、4 的项
            if (it.itemType == 2 ||
                it.itemType == 3 ||
                it.itemType == 4){
                list.add(it)
            }
        }
        list.forEach {
            it.clearSelection()
        }
        notifyDataSetChanged()
    }

    /**
     * 按话题名称设置所有美容和话题项的选中状态
     */
    internal fun selectBeautyAndTopicItems(topicName:String) {
        BeautyLog.logInfo(TAG,"[changeBeautyAndTopicItemSelected] topicName:$topicName")
        val list = ArrayList<EffectListItem>()
        items.forEach {
            if (it.itemType == 2 ||
                it.itemType == 3 ||
                it.itemType == 4){
                list.add(it)
            }
        }
        list.forEach {
            // Each entry compares itself with topicName to decide whether it becomes selected.
            it.applySelection(topicName)
        }
        notifyDataSetChanged()
    }

    /**
     * 设置某基础美颜项是否使用过(标红展示)
     * @param itemName 项的名称
     */
    internal fun setBeautyItemUsed(itemName:String?,isUsed:Boolean){
        BeautyLog.logInfo(TAG,"[changeBeautyItemUsed] topicName:$itemName, isUsed:$isUsed")
        // The labeled return stops at the first entry whose topicName matches, so later matches
        // are never changed; a match that is not a BeautyItem ends the search with no update or
        // refresh.
        run execute@{
            items.forEach {
                if (it.effect.topicName == itemName){
                    if (it is EffectListItem.BeautyEffectItem) {
                        it.isUsed = isUsed
                        notifyDataSetChanged()
                    }
                    return@execute
                }
            }
        }
    }

    /**
     * 取消表情动作选中
     */
    internal fun deselectFaceItems(){
        BeautyLog.logInfo(TAG,"[changeFaceItemNotSelected]")
        // Every faceItems entry must be a FaceItem, otherwise the cast throws ClassCastException.
        faceItems.forEach {item->
            run {
                (item as EffectListItem.FaceEffectItem).let {
                    it.isSelected = false
                }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * 选中表情动作
     * @param effectId 选中项的id
     */
    internal fun selectFaceItem(effectId:Int?){
        BeautyLog.logDebug(TAG,"[changeFaceItemSelected] effectId:$effectId")
        // effectId is converted with toString, so a null id reaches applySelection as the text
        // "null".
        faceItems.forEach {item->
            run {
                (item as EffectListItem.FaceEffectItem).applySelection(effectId.toString())
            }
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * 获取itemType
     */
    override fun getItemViewType(position: Int): Int {
        // This code is the viewType that onCreateViewHolder switches on.
        return items[position].itemType
    }

    /**
     * 让美颜处选中自己
     */
    internal fun selectFaceSelfItem() {
        BeautyLog.logInfo(TAG,"[changeFaceSelfItemSelected]")
        faceItems.forEach {r->
            run {
                (r as EffectListItem.FaceEffectItem).let {
                    // Only the entries flagged isSelf end up selected; every other face entry is
                    // cleared.
                    it.isSelected = it.isSelf
                }
            }
        }
        notifyDataSetChanged()
    }


    val titleItem = EffectListItem.TopicGroupTitleItem(ResourceUtils.getString(2131886938))

    internal fun setTitleItemSelected(isSelect:Boolean){
        BeautyLog.logInfo(TAG,"[changeTitleItemSelected], isSelect:$isSelect")
        titleItem.isSelected = isSelect
        // Only position 0 is refreshed, relying on ensureFirstReturnItem having put titleItem
        // there.
        notifyItemChanged(0)
    }


    val extraItems = ArrayList<EffectListItem>()

    /**
     * Removing before re-adding keeps at most one titleItem in items, and with empty faceItems the
     * title is left out entirely; no notify happens here, so callers must refresh.
     */
    fun ensureFirstReturnItem() {
        BeautyLog.logInfo(TAG,"[makeSureFirstReturnItem]")
        items.remove(titleItem)
        if (faceItems.isNotEmpty()) {
            items.add(0, titleItem)
        }
    }

    val selfFaceItem by lazy {
        // Lazy, so one shared instance is inserted everywhere and later found again by contains in
        // addOrRemoveSelfItem.
        return@lazy EffectListItem.FaceItem(ResourceUtils.getString(2131885810)).also { it.isSelf = true }
    }

    /**
     * 点击事件
     */
    internal var itemClickListener:(EffectListItem, position:Int, view:View) -> Unit = { _, _, _ -> }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Types 0, 1, 4, 5 and 6 get dedicated holders; every other code, including 2 and 3, gets
        // a FaceAdjustViewHolder.
        return when(viewType){
            0 -> {
                val type = TitleViewHolder.viewType

                val view = ViewInflateUtils.inflate(parent, 2131558497, parent, false).also {
                    // In compact layout the cell gets a fixed width of 58 dp converted to pixels
                    // and no start margin; otherwise it wraps its content in both directions.
                    if (commonSingleService().isCompactLayout()) {
                        val layoutParams = it.layoutParams as RecyclerView.LayoutParams
                        layoutParams.width = DialogUtils.dpIntToPx(58)
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        layoutParams.marginStart = 0
                        it.layoutParams = layoutParams
                    } else {
                        val layoutParams = it.layoutParams as ViewGroup.LayoutParams
                        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        it.layoutParams = layoutParams
                    }
                }
                TitleViewHolder(view,lifecycleOwner)
            }
            1 ->{
                val type = TopicViewHolder.viewType

                TopicViewHolder.Factory.create(parent,lifecycleOwner)
            }
            4 ->{
                val type = TopicGroupViewHolder.viewType

                val view = ViewInflateUtils.inflate(parent, 2131558512, parent, false).also {
                    if (commonSingleService().isCompactLayout()) {
                        val layoutParams = it.layoutParams as RecyclerView.LayoutParams
                        layoutParams.width = DialogUtils.dpIntToPx(58)
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        layoutParams.marginStart = 0
                        it.layoutParams = layoutParams
                    } else {
                        val layoutParams = it.layoutParams as ViewGroup.LayoutParams
                        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        it.layoutParams = layoutParams
                    }
                }
                TopicGroupViewHolder(view,lifecycleOwner)
            }
            5 ->{
                val type = TopicDownloadViewHolder.viewType

                // Compact and regular layouts inflate two different layout resources instead of
                // resizing one.
                val view = if (commonSingleService().isCompactLayout()) {
                    ViewInflateUtils.inflate(parent, 2131558501, parent, false)
                } else {
                    ViewInflateUtils.inflate(parent, 2131558500, parent, false)
                }
                TopicDownloadViewHolder(view, lifecycleOwner)
            }
            6 ->{
                val view = ViewInflateUtils.inflate(parent, 2131558497, parent, false).also {
                    if (commonSingleService().isCompactLayout()) {
                        val layoutParams = it.layoutParams as RecyclerView.LayoutParams
                        layoutParams.width = DialogUtils.dpIntToPx(58)
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        layoutParams.marginStart = 0
                        it.layoutParams = layoutParams
                    } else {
                        val layoutParams = it.layoutParams as ViewGroup.LayoutParams
                        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        it.layoutParams = layoutParams
                    }
                }
                IntelligentShapeViewHolder(view, lifecycleOwner)
            }
            else->{
                val type = FaceAdjustViewHolder.VIEW_TYPE

                FaceAdjustViewHolder.Factory.create(parent,lifecycleOwner)
            }
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every holder created above must extend BaseEffectViewHolder for this cast to succeed.
        val baseHolder = holder as BaseEffectViewHolder
        baseHolder.bindItem(items[position])
        val item = items[position]
        // The position is looked up with indexOf at click time, so it reflects inserts made after
        // binding; an entry no longer in items yields -1.
        holder.itemView.setOnClickListener { view ->
            itemClickListener.invoke(item, items.indexOf(item), view)
        }
        if (item.effect.topicName == "SlimBodyIntensity"){
            slimBodyView = holder.itemView
        }
    }

    companion object {
        private const val TAG = "FaceAdjustListAdapter"
    }

}
