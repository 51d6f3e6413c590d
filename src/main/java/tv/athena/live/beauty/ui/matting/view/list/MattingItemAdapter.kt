/*
 * Binds a mixed list of matting options, where each MattingItem supplies its own view type and
 * click action. onCreateViewHolder picks one of three layouts by view type and gives every
 * MattingViewHolder the shared lifecycle scope, BeautyManager and matting component.
 * onBindViewHolder fills the title and image for each item subtype. It also launches the holder's
 * collectors, so selection and value state keep updating after binding.
 */
package tv.athena.live.beauty.ui.matting.view.list

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.launch
import tv.athena.live.beauty.R
import tv.athena.live.beauty.component.matting.MattingComponentViewModel
import unnamed.BeautyManager
import unnamed.MattingGreenItem
import unnamed.MattingImageItem
import unnamed.MattingItem
import unnamed.MattingLocalItem
import unnamed.MattingSceneItem
import unnamed.MattingSelectItem
import unnamed.MattingViewHolder
import unnamed.getSafeFaceDelValue
import unnamed.inflateView
import unnamed.scaleToInt

class MattingItemAdapter(private val scope: LifecycleCoroutineScope, private val host: BeautyManager?, private val mattingComponent: MattingComponentViewModel?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Public and mutable; nothing here notifies the adapter when it changes, so callers must do
     * that themselves.
     */
    var items = mutableListOf<MattingItem>()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].viewType()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as MattingViewHolder
        val binder = items[position]

        vh.containerView.run {
            when (binder) {
                is MattingSelectItem -> {
                    // The selected flag drives both the image's selected state and whether the
                    // title reads cancel or choose.
                    findViewById<ImageView>(2131362405).isSelected = binder.selected
                    findViewById<TextView>(R.id.tvTitle).text = this.context.getString(if (binder.selected) R.string.yy_beauty_lib_matting_cancel else R.string.yy_beauty_lib_matting_choose)
                }
                is MattingLocalItem -> Unit
                is MattingSceneItem -> {
                    findViewById<ImageView>(2131362405).setImageResource(binder.imageRes)
                    findViewById<TextView>(R.id.tvTitle).text = binder.title
                    // Launched in the adapter's lifecycle scope on every bind, so the coroutine
                    // runs until that scope ends.
                    vh.scope.launch { vh.collectSceneState() }
                }
                is MattingGreenItem -> {
                    findViewById<TextView>(R.id.tvTitle).text = binder.title
                    val currentItem = binder.effect
                    // Compares the value stored in the green matting repository with the item's
                    // default, both scaled by showMultiplicand; when there is no stored parameter
                    // or its curValue is not a number, the default is used on both sides, so
                    // changedFlow receives false.
                    if (currentItem != null) {
                        val effectParam = vh.mattingComponent?.greenMattingRepoFlowAlias?.value
                            ?.findEffectParam(currentItem?.topicName
                                ?: "", currentItem.topicType)
                        val currentValueInt = effectParam?.curValue?.toFloatOrNull()?.let { currentV ->
                            scaleToInt(currentV, currentItem.showMultiplicand)
                        } ?: scaleToInt(currentItem.getSafeFaceDelValue(), currentItem.showMultiplicand)
                        val defaultValueInt = scaleToInt(currentItem.getSafeFaceDelValue(), currentItem.showMultiplicand)
                        binder.changedFlow.tryEmit(currentValueInt != defaultValueInt)
                    }
                    vh.scope.launch { vh.collectGreenValue(binder) }
                    vh.scope.launch { vh.collectGreenSelected(binder) }
                }
                is MattingImageItem -> {
                    // An empty imageUrl falls back to the bundled resource, and a resource id of 0
                    // leaves the image as it was.
                    if (binder.imageUrl.isEmpty()) {
                        if (binder.imageRes != 0) findViewById<ImageView>(2131362405).setImageResource(binder.imageRes)
                    } else {
                        vh.imageLoader?.load(binder.imageUrl, findViewById<ImageView>(2131362405))
                    }
                    findViewById<TextView>(R.id.tvTitle).text = binder.title
                    vh.scope.launch { vh.collectItemSelected(binder) }
                }
            }
        }
        // Reassigned on every bind, so the click always runs the item currently at this position.
        vh.containerView.setOnClickListener {
            binder.onClick()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View types 1 and 3 get dedicated layouts; any other value returned by viewType() uses
        // the default layout.
        return MattingViewHolder(scope, host, mattingComponent, when (viewType) {
            1 -> {
                parent.inflateView(R.layout.yy_beauty_layout_matting_list_item_local, parent, false)
            }
            3 -> {
                parent.inflateView(R.layout.yy_beauty_layout_matting_list_item_green, parent, false)
            }

            else -> parent.inflateView(R.layout.yy_beauty_layout_matting_list_item_default, parent, false)
        })
    }

}
