package tv.athena.revenue.payui.model

/**
 * 旧协议参数：{"seq":"xx","url":"xxxx","type":"x","width":x,"height":x,"isBgTransparent":"x","param":"xxx"}
 */
internal data class OpenWebDialogParamOld(
        val seq: String? = null, // 调用协议id
        val url: String? = null, // 打开的网页链接
        val type: String? = null, // 打开的类型，配合width，height使用
        val width: Double = 0.0, // 窗口的宽
        val height: Double = 0.0, // 窗口的高
        val isBgTransparent: String? = null, // 背景是否透明
        val param: String? = null // 业务需要的参数列表
)
