/*
 * Shows every EventType whose triggerType is Gesture as a RecyclerView row with its label, a
 * gesture icon chosen by type, and a marker when the type's value is in selectedValues. The
 * gesture list is built once at construction. Rows use a single view type, and a row click adds
 * or removes its event type's value in the shared set and redraws the row.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.EventType
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.TriggerType
import com.yy.yycampro.home.R
import com.yy.yycampro.home.databinding.ItemGestureConfigBinding

/**
 * The caller's LinkedHashSet is kept by reference, so changes the caller makes to it show up on
 * the next bind.
 */
class GestureConfigAdapter(selectedValues: LinkedHashSet<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val selectedValues: MutableSet<String> = selectedValues

    /**
     * Filled once in init in enum declaration order; positions index into this list and it does
     * not change afterwards.
     */
    private val gestureEventTypes = arrayListOf<EventType>()

    class GestureViewHolder(val binding: ItemGestureConfigBinding) : RecyclerView.ViewHolder(binding.root) {
        companion object {
            /**
             * onCreateViewHolder ignores the viewType argument and always inflates this holder.
             */
            @JvmField
            val viewType = 0
        }
    }

    init {
        gestureEventTypes.addAll(EventType.entries.filter { it.triggerType == TriggerType.Gesture })
    }

    override fun getItemCount(): Int {
        return gestureEventTypes.size
    }


    override fun onBindViewHolder(holderParam: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates GestureViewHolder instances.
        val holder = holderParam as GestureViewHolder
        val eventType = gestureEventTypes[position]
        holder.binding.apply {
            label.text = eventType.name.removePrefix("Gesture_")
            // Maps each known gesture to its icon; any other gesture type yields null and leaves
            // secondImage unchanged.
            val gestureImageResId = when (eventType) {
                EventType.Gesture_V -> {
                    R.drawable.ic_gesture_v_256
                }
                EventType.Gesture_ThumbUp -> {
                    R.drawable.ic_gesture_thumb_up_256
                }
                EventType.Gesture_Easy -> {
                    R.drawable.ic_gesture_easy_256
                }
                EventType.Gesture_CHeart -> {
                    R.drawable.ic_gesture_cheart_256
                }

                EventType.Gesture_ZuoYi -> {
                    R.drawable.ic_gesture_zuoyi_256
                }

                EventType.Gesture_OneHandHeart -> {
                    R.drawable.ic_gesture_one_hand_heart_256
                }
                EventType.Gesture_FingerGun -> {
                    R.drawable.ic_gesture_fingergun_256
                }
                EventType.Gesture_QuanTou -> {
                    R.drawable.ic_gesture_quantou_256
                }

                EventType.Gesture_666 -> {
                    R.drawable.ic_gesture_666_256
                }
                EventType.Gesture_Lift -> {
                    R.drawable.ic_gesture_lift_256
                }
                EventType.Gesture_Mockery -> {
                    R.drawable.ic_gesture_mockery_256
                }
                EventType.Gesture_ForeFinger -> {
                    R.drawable.ic_gesture_forefinger_256
                }
                EventType.Gesture_OK -> {
                    R.drawable.ic_gesture_ok_256
                }
                EventType.Gesture_Palm -> {
                    R.drawable.ic_gesture_palm_256
                }
                EventType.Gesture_PalmOpen -> {
                    R.drawable.ic_gesture_palmopen_256
                }
                EventType.Gesture_Puppy -> {
                    R.drawable.ic_gesture_puppy_256
                }
                EventType.Gesture_Spiderman -> {
                    R.drawable.ic_gesture_spiderman_256
                }
                EventType.Gesture_Threefingersalute -> {
                    R.drawable.ic_gesture_threefingersalute_256
                }
                EventType.Gesture_TwoHandHeart -> {
                    R.drawable.ic_gesture_two_hand_heart_256
                }
                EventType.Gesture_TwoFingerHeart -> {
                    R.drawable.ic_gesture_two_finger_heart_256
                }
                EventType.Gesture_PalmTogether -> {
                    R.drawable.ic_gesture_palm_together_256
                }

                else -> {
                    null
                }
            }
            gestureImageResId?.let {
                secondImage.setImageResource(it)
            }
            // Selection is decided by the event type's value string, not by the enum constant.
            val selected = selectedValues.contains(eventType.value.toString())
            firstImage.visibility = if (selected) View.VISIBLE else View.GONE

            root.setOnClickListener {
                val key = eventType.value.toString()
                if (!selectedValues.remove(key)) selectedValues.add(key)
                notifyItemChanged(holder.bindingAdapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflated with attachToParent false because RecyclerView attaches item views itself.
        return GestureViewHolder(
            ItemGestureConfigBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }
}
