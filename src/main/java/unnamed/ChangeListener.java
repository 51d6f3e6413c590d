/*
 * Forwards a checkable item's checked change to its CheckableItemGroup. Checking goes through
 * checkItem, and unchecking goes through uncheckItem with the group's selectionRequired setting.
 * The group's stateListener is notified only when that call reports a change.
 */
package unnamed;

import java.util.HashSet;

class ChangeListener implements CheckableItem.CheckedChangeListener<CheckableItem<Object>> {
    public final CheckableItemGroup group;

    public ChangeListener(final CheckableItemGroup group) {
        this.group = group;
    }

    @Override
    public final void onCheckedChanged(final CheckableItem<Object> item, final boolean checked) {
        final CheckableItemGroup group = this.group;
        if (checked ? group.checkItem(item) : group.uncheckItem(item, group.selectionRequired)) {
            final CheckableItemGroup.StateListener listener = group.stateListener;
            if (listener != null) {
                new HashSet<>(group.checkedIds);
                listener.onStateChanged();
            }
        }
    }
}
