/*
 * Forwards a click on a RecyclerView row to the adapter's item listener with the row's current
 * adapter position.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class ItemClickListener implements View.OnClickListener {
    public final ItemAdapter adapter;
    public final ItemAdapter.ItemHolder holder;

    public ItemClickListener(ItemAdapter itemAdapter, ItemAdapter.ItemHolder holder) {
        this.adapter = itemAdapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        ItemAdapter itemAdapter = this.adapter;
        ItemAdapter.OnItemClickListener listener = itemAdapter.listener;
        // The listener is read at click time, so one set later still applies; while it is null the
        // click is ignored.
        if (listener != null) {
            RecyclerView.ViewHolder viewHolder = this.holder;
            View itemView = viewHolder.itemView;
            listener.onItemClick(viewHolder.getAdapterPosition());
        }
    }
}
