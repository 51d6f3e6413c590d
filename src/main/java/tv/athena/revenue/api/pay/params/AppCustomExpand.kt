/*
 * Holds one optional free-form string, which is null until set.
 */
package tv.athena.revenue.api.pay.params

/**
 * 业务方随订单带给服务端的自定义扩展
 */
class AppCustomExpand {
    var expand: String? = null
}
