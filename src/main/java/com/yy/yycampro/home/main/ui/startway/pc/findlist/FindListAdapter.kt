/*
 * Shows a list of found items as rows whose title is the item's ip text, styled by the highlighted
 * flag. Each bind launches an icon load on the main thread and stores the job on the holder, so a
 * later bind or recycle of that row cancels the old load first. Row clicks go to the onItemClick
 * callback.
 */
package com.yy.yycampro.home.main.ui.startway.pc.findlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.yy.yycampro.home.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import unnamed.FindListItemData
import unnamed.HistoryItemViewHolder
import unnamed.onClick

// ---------- Adapter ----------
class FindListAdapter(val scope: CoroutineScope, val highlighted:Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set by the owner. It is invoked with the bound row's item on tap; while null, taps do
     * nothing.
     */
    var onItemClick: ((FindListItemData) -> Unit)? = null

    /**
     * The adapter reads this list by position. Callers change it directly and must notify the
     * adapter themselves.
     */
    val items = ArrayList<FindListItemData>()

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.listitem_find_list, parent, false)
        return HistoryItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates HistoryItemViewHolder.
        val vh = holder as HistoryItemViewHolder
        val item = items[position]

        // Cancel previous icon loading job
        val viewScope = scope
        // Cancelling before the new launch stops a slower load for the row's previous item from
        // writing its icon into this reused row.
        vh.loadJob?.cancel()

        // Bind title
        val ipText = vh.titleText
        ipText?.text = item.ip
        // True gives third_color at 14; false gives main_color at 16.
        if (highlighted){
            ipText?.setTextColor(ipText.context.getColor(R.color.third_color))
            ipText?.setTextSize(14f)
        }else{
            ipText?.setTextColor(ipText.context.getColor(R.color.main_color))
            ipText?.setTextSize(16f)
        }
        // Bind icon
        val icon = vh.iconView
        icon?.let {
            // launch load job in UI scope; store job for cancellation/recycling
            vh.loadJob = viewScope.launch(Dispatchers.Main) {
                bindFindListIcon(item, it)
            }
        }

        // click
        vh.itemView.onClick { onItemClick?.invoke(item) }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        val vh = holder as HistoryItemViewHolder
        super.onViewRecycled(vh)
        // A recycled row may still have a load in flight, so it is cancelled here as well.
        vh.loadJob?.cancel()
    }
}

/** The row's icon marks the PC the phone is linked to, and follows that state while bound. */
private suspend fun bindFindListIcon(item: FindListItemData, icon: View) {
    item.connected.collect { icon.visibility = if (it) View.VISIBLE else View.INVISIBLE }
}
