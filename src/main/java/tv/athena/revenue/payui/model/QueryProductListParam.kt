package tv.athena.revenue.payui.model

//查询产品价格列表
data class QueryProductListParam(
        val appId: Int = 0,
        val usedChannel: Int = 0,  //目标透传渠道  0:pay sdk 默认
        val currencyType: Int = 0,  //币种类型  0:yyp金币 1:usd
        // 扩展字段，方便透传各种预留字段空值
        val expand: Map<String, Any>? = null,
)
