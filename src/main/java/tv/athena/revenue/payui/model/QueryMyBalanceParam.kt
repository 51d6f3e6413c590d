package tv.athena.revenue.payui.model

//查询余额
data class QueryMyBalanceParam(
        val appId: Int = 0,
        val usedChannel: Int = 0, //目标透传渠道  0:pay sdk 默认
        val currencyType: Int = 0, //币种类型  0:yyp金币 1:usd
)
