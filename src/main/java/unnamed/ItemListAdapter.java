/*
 * Base list adapter over an untyped items list, using the position as the item id.
 */
package unnamed;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class ItemListAdapter<T> extends BaseAdapter {
    public ArrayList items;
    public Context context;

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        // Positions wrap modulo size, so position 7 with 5 items gives item 2; an empty list gives
        // null.
        return items.size() != 0 ? this.items.get(position % this.items.size()) : null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }
}
