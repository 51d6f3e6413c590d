package unnamed

import android.view.View

/** What a draggable floating view shows, and who hears where it was dragged and that it was tapped. */
interface FloatingViewListener {
    fun getContentView(): View?

    fun onFloatingViewDragged(x: Int, y: Int)

    fun onFloatingViewClick()
}
