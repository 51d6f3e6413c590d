/*
 * Request parameters for querying the caller's balance, where every field defaults to zero.
 */
package unnamed

data class QueryMyBalanceParam(
    /**
     * 开通支付服务的appId
     */
    val appId: Int = 0,

    /**
     * 渠道类型，传递0即可
     */
    val usedChannel: Int = 0,

    /**
     * 货币类型，传递0
     */
    val currencyType: Int = 0
)
