/*
 * A click handler shared by the rows of an audio resource adapter, where the action code decides
 * what a click does. Action 0 passes the item at the holder's position to the adapter's item-click
 * callback, and the default action passes it to the item-action callback. Action 1 toggles
 * selection in the adapter's shared selected-id set. In single mode it deselects the old item,
 * refreshes the old and new rows and reports the change. In multi mode it toggles the id up to the
 * maximum count, or shows a toast when the limit has been reached.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.yy.yycampro.home.main.resourcelibrary.audio.MaterialDataItem;

import java.util.ArrayList;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

import tv.athena.klog.api.KLog;

public final class AudioResClickListener implements View.OnClickListener {
    public final int action;
    public final AudioResAdapter adapter;
    public final AudioResAdapter.AudioViewHolder holder;

    @Override
    public final void onClick(View view) {
        switch(this.action) {
            case 0:
                {
                    // getOrNull returns null for a stale or out-of-range position such as
                    // RecyclerView's NO_POSITION, so a click during a layout change is ignored.
                    MaterialDataItem item = (MaterialDataItem) CollectionsKt.getOrNull(adapter.items,
                            holder.getBindingAdapterPosition());
                    if (item != null) {
                        adapter.onItemClick.invoke(item, holder.getBindingAdapterPosition());
                    }
                    return;
                }
            case 1:
                {
                    ArrayList items = adapter.items;
                    int maxSelectCount = adapter.maxSelectCount;
                    Function2 onSelectChanged = adapter.onSelectChanged;
                    Set selectedIds = adapter.selectedIds;
                    MaterialDataItem item = (MaterialDataItem) CollectionsKt.getOrNull(items,
                            holder.getBindingAdapterPosition());
                    if (item == null) {
                        return;
                    }
                    // selected is the new state this click asks for, and it is reported to
                    // onSelectChanged at the end of either branch.
                    boolean wasSelected = selectedIds.contains(item.getId());
                    boolean selected = !wasSelected;
                    if (!adapter.multiSelect) {
                        // Single selection: deselect the previously selected item first
                        if (!wasSelected) {
                            // Only the first id in the set is treated as the previous selection.
                            // After each single-mode click the set holds at most one id.
                            Long previousId = (Long) CollectionsKt.firstOrNull(selectedIds);
                            if (previousId != null) {
                                MaterialDataItem previous = null;
                                int size = items.size();
                                for (int index = 0; index < size; index++) {
                                    MaterialDataItem candidate = (MaterialDataItem) items.get(index);
                                    if (candidate.getId() == previousId.longValue()) {
                                        previous = candidate;
                                        break;
                                    }
                                }
                                // If the previously selected item is no longer in the list, no
                                // deselect callback is sent.
                                if (previous != null) {
                                    onSelectChanged.invoke(previous, Boolean.FALSE);
                                }
                            }
                        }
                        long id = item.getId();
                        KLog.i(adapter.tag, "setSelectedId: " + id);
                        // oldIndex has to be found before the set is cleared, because afterwards
                        // the old row can no longer be located by its id.
                        int oldIndex = -1;
                        int size = items.size();
                        for (int index = 0; index < size; index++) {
                            if (selectedIds.contains(((MaterialDataItem) items.get(index)).getId())) {
                                oldIndex = index;
                                break;
                            }
                        }
                        // Clicking the item that is already selected leaves the set empty, so in
                        // single mode a second click deselects it.
                        boolean alreadySelected = selectedIds.contains(id);
                        selectedIds.clear();
                        if (!alreadySelected) {
                            selectedIds.add(id);
                        }
                        if (oldIndex >= 0) {
                            adapter.notifyItemChanged(oldIndex);
                        }
                        if (!alreadySelected) {
                            int newIndex = -1;
                            for (int index = 0; index < size; index++) {
                                if (((MaterialDataItem) items.get(index)).getId() == id) {
                                    newIndex = index;
                                    break;
                                }
                            }
                            // Skipping a newIndex that equals oldIndex avoids refreshing the same
                            // row twice.
                            if (newIndex >= 0 && newIndex != oldIndex) {
                                adapter.notifyItemChanged(newIndex);
                            }
                        }
                        onSelectChanged.invoke(item, selected);
                        return;
                    }
                    // Deselecting is always allowed, but adding an id needs room under
                    // maxSelectCount. Example: with a maximum of 3 and 3 ids already selected,
                    // clicking an unselected item shows the limit toast and changes nothing.
                    if (wasSelected || selectedIds.size() < maxSelectCount) {
                        long id = item.getId();
                        int position = -1;
                        int size = items.size();
                        for (int index = 0; index < size; index++) {
                            if (((MaterialDataItem) items.get(index)).getId() == id) {
                                position = index;
                                break;
                            }
                        }
                        // The row position is found by id, not taken from the holder, and the row
                        // is refreshed only if the id is found.
                        if (selectedIds.contains(id)) {
                            selectedIds.remove(id);
                        } else {
                            selectedIds.add(id);
                        }
                        if (position >= 0) {
                            adapter.notifyItemChanged(position);
                        }
                        onSelectChanged.invoke(item, selected);
                        return;
                    }
                    // Selection limit reached
                    String message = StringsKt.replace(ResourceStrings.getString(2131886383, adapter), "{number}",
                            String.valueOf(maxSelectCount), false);
                    // The {number} placeholder in the message is replaced, case-sensitively, with
                    // maxSelectCount, and the message is shown as a centred toast with the long
                    // duration.
                    Context context = AppContextHolder.getContext();
                    Toast toast = Toast.makeText(context, null, Toast.LENGTH_LONG);
                    toast.setText(message);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
            default:
                {
                    MaterialDataItem item = (MaterialDataItem) CollectionsKt.getOrNull(adapter.items,
                            holder.getBindingAdapterPosition());
                    if (item != null) {
                        adapter.onItemAction.invoke(item, holder.getBindingAdapterPosition());
                    }
                    return;
                }
        }
    }

    /**
     * The int selects the action: 0 for item click, 1 for selection toggle, and any other value
     * for item action.
     */
    public AudioResClickListener(AudioResAdapter audioResAdapter, AudioResAdapter.AudioViewHolder audioViewHolder, int i) {
        this.action = i;
        this.adapter = audioResAdapter;
        this.holder = audioViewHolder;
    }
}
