/*
 * Records a named parameter of the filter at an index, with nullable slots for float, string,
 * color, boolean and int values.
 */
package unnamed

data class ParamSnapshot(
    val filterIndex: Int,
    val paramName: String,
    val paramValue: Float? = null,
    val paramStringValue: String? = null,
    val paramColorValue: String? = null,
    val paramBooleanValue: Boolean? = null,
    val paramIntValue: Int? = null
)
