package unnamed

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

fun selectById(adapter: RecyclerView.Adapter<*>, id: Int, list: List<EffectItem>) {
    list.forEach { it.updated = false }
    list.find { it.effect.id == id }.takeIf { it?.updated == false }?.updated = true
    adapter.notifyDataSetChanged()
}

inline fun <T> MutableList<T>.removeLastMatching(predicate: (T) -> Boolean): Boolean {
    // Index of the last element matching the predicate, checked front to back.
    var index = -1
    forEachIndexed { i, item ->
        if (predicate(item)) {
            index = i
        }
    }
    return index > -1 && removeAt(index) != null
}

fun ImageView.setGrayscale(enabled: Boolean) {
    ColorMatrix().apply { setSaturation(if (enabled) 1.0f else 0.0f) }
        .let { colorMatrix ->
            colorFilter = ColorMatrixColorFilter(colorMatrix)
        }
}
