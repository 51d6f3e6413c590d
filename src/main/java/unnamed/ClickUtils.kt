/*
 * Click listeners that ignore a repeat click on the same view within 500 ms of the last accepted
 * one, so a double tap runs the action once. Callers also reach this as ClickBinder.
 */
package unnamed

import android.os.SystemClock
import android.view.View

object ClickUtils {
    private const val MIN_INTERVAL_MS = 500L

    @JvmStatic
    fun setClickListener(view: View?, listener: View.OnClickListener) {
        var lastClick = 0L
        view?.setOnClickListener { v ->
            val now = SystemClock.elapsedRealtime()
            if (lastClick == 0L || now - lastClick >= MIN_INTERVAL_MS) {
                lastClick = now
                listener.onClick(v)
            }
        }
    }

    @JvmStatic
    fun setClickListener(view: View?, block: (View) -> Any?) = setClickListener(view, View.OnClickListener { block(it) })

    fun bind(view: View?, listener: View.OnClickListener) = setClickListener(view, listener)
    fun bind(view: View?, block: (View) -> Any?) = setClickListener(view, block)
    fun bindClick(view: View?, listener: View.OnClickListener) = setClickListener(view, listener)
    fun bindClick(view: View?, block: (View) -> Any?) = setClickListener(view, block)
}

typealias ClickBinder = ClickUtils
