/*
 * Payment parameters that extend an optional base parameter map with event and amount entries.
 */
package unnamed

import tv.athena.revenue.payui.model.PayParams

class EventParams : BaseParams() {

    var baseParams: PayParams? = null

    /**
     * 当前充值所以内部关联的event
     * */
    var event: String? = null

    /**
     * 当前充值所以内部关联的amount
     * */
    var amount: String? = null

    class Empty

    class Builder {
        val params = EventParams().apply {
            // The builder starts both fields as empty strings rather than null.
            event = ""
            amount = ""
        }
    }

    override fun toMap(): MutableMap<String, Any?> {
        // Without baseParams, a new empty map is used. The event and amount keys replace any
        // entries of the same name and may hold null.
        return (baseParams?.toParamMap() ?: mutableMapOf()).apply {
            put("event", event)
            put("amount", amount)
        }
    }
}
