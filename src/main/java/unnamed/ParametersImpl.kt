/*
 * Ktor Parameters backed by StringValuesImpl; it prints as "Parameters" followed by its entries.
 */
package unnamed

import io.ktor.http.Parameters
import io.ktor.util.StringValuesImpl

class ParametersImpl : StringValuesImpl(), Parameters {
    override fun toString(): String = "Parameters ${entries()}"
}
