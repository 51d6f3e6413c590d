package unnamed

/**
 * 收费点
 * @param type 收费点类型
 * @param name 收费点名字
 */
data class ChargeScene(val type: String, val name: String)
