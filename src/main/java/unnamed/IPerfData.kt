/*
 * Value record of effect-creation cost and time, with untyped report maps and lists, where the OFP
 * entries may be null.
 */
package unnamed

data class IPerfData(
    val createEffectId: String?,
    val createCost: Long,
    val effectIds: String?,
    val createTimeFormat: String?,
    val createTimeMs: Long,
    val apmInfo: LinkedHashMap<*, *>,
    val hiidoInfo : HashMap<*, *>,
    val ofpApmInfo: Map<*, *>?, // OFP上报数据
    val ofpHiidoInfo: List<*>?
)
