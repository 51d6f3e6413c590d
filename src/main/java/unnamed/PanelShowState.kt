/*
 * Value object for a panel show or hide request, compared by all three fields. Two requests for
 * the same panel that differ only in actionTime are therefore not equal.
 */
package unnamed

import tv.athena.live.beauty.bean.PanelType

/**
 * 面板显示状态
 * @property show 是否显示 true面板需要显示 false面板需要隐藏
 * @property panelType 面板类型 各个面板唯一标识
 * @property actionTime 操作的时间 记录操作的时间点 用于如果有多个变更队列接受 以后面为准
 */
class PanelShowState(val show: Boolean, val panelType: PanelType, val actionTime: Long) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is PanelShowState) return false

        if (this.show.equals(other.show).not()) return false
        if (this.panelType.equals(other.panelType).not()) return false
        if (this.actionTime.equals(other.actionTime).not()) return false

        return true
    }

    override fun hashCode(): Int {
        // show contributes 1 or 0 and is then folded with factor 31 in the same field order as
        // equals. For example, show true starts the result at 1.
        var result = if (show) 1 else 0
        result = 31 * result + panelType.hashCode()
        result = 31 * result + actionTime.hashCode()
        return result
    }

    override fun toString(): String {
        return "PanelShowState(show=$show, panelType=$panelType, actionTime=$actionTime)"
    }

}
