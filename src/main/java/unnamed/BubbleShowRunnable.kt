/*
 * Work posted for later, told apart by kind: 7 starts typing in the text editor once its view is
 * laid out, 9 restarts the effect's animation on the render thread, 13 slides a layout in again
 * once it has a height.
 */
package unnamed

import androidx.constraintlayout.widget.ConstraintLayout
import com.yy.yycampro.home.main.resourcelibrary.text.TextEditFragment

class BubbleShowRunnable(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            7 -> (target as TextEditFragment).startEdit()
            9 -> (target as RenderEffectImpl).let { render ->
                render.effectInfo?.let { render.engine.restartEffectAnimation(it) }
            }
            else -> ViewEffectHelper.slideInLayout(target as ConstraintLayout)
        }
    }
}
