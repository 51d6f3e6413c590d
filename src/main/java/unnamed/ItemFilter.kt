package unnamed

/**
 * 功能项的过滤器
 */
interface ItemFilter {
    /**是否启用 */
    fun isEnable(): Boolean

    /**
     * 条件检查
     */
    fun accepts(panelParams: PanelShowParams): Boolean
}
