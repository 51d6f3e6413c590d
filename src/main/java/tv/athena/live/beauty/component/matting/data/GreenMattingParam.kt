/*
 * Holds one named green matting parameter as strings, with an optional type; ParamsType pairs type
 * ids with display names.
 */
package tv.athena.live.beauty.component.matting.data

data class GreenMattingParam(
    val paramName: String,//参数名称
    val curValue: String,//当前值
    val type: String?,//参数类型
) {
    enum class ParamsType(val id: String, val typeName: String) {
        SEGMENT("1", "抠图"),
        BG("2", "合成")
    }

    override fun toString() =
        "GreenMattingParam(paramName='$paramName', curValue=$curValue type=$type')"
}
