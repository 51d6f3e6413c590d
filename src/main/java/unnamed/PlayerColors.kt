/*
 * Supplies fixed player colours through the BaseColors contract. Selected and unselected both use
 * #FF3355, while background and text are both white, and each getter returns its stored value
 * unchanged.
 */
package unnamed

import android.content.Context
import android.graphics.Color

class PlayerColors(context: Context) : BaseColors(context) {

    private val selectedColor: Int = Color.parseColor("#FF3355")
    /**
     * These vals have no initializers, which Kotlin allows because the init block below assigns
     * each of them exactly once.
     */
    private val unselectedColor: Int
    private val backgroundColor: Int
    private val textColor: Int

    init {
        // 初始化颜色值
        Color.parseColor("#FF3355")
        unselectedColor = Color.parseColor("#FF3355") // 未选中时的颜色
        backgroundColor = Color.WHITE // 背景颜色
        textColor = Color.WHITE // 文字颜色
    }

    override fun getBackgroundColor(): Int {
        return backgroundColor // 返回背景颜色
    }

    override fun getTextColor(): Int {
        return textColor // 返回文字颜色
    }

    override fun getSelectedColor(): Int {
        return selectedColor // 返回选中时的颜色
    }

    override fun getUnselectedColor(): Int {
        return unselectedColor // 返回未选中时的颜色
    }
}
