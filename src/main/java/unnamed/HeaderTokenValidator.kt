/*
 * Header map that rejects illegal characters as keys and values are added, throwing with the index
 * of the offending character.
 */
package unnamed

import io.ktor.http.IllegalHeaderNameException
import io.ktor.http.IllegalHeaderValueException

/** HTTP [Headers] 校验规则。 */
public class HeaderTokenValidator : StringListMap() {

    override fun onKeyAdded(key: String) {
        var index = 0
        key.forEach {
            val code = it.code
            // Control characters and space (code 32 or below) and the listed separators are
            // illegal in names.
            if (code <= 32 || it in "\"(),/:;<=>?@[\\]{}") {
                throw IllegalHeaderNameException(key, index)
            }
            index++
        }
    }

    override fun onValueAdded(value: String) {
        var index = 0
        value.forEach {
            // Values allow tab but no other character below 32.
            if (it.code < 32 && it != '\t') {
                throw IllegalHeaderValueException(value, index)
            }
            index++
        }
    }

    fun defaultOptions(): HeaderValues = HeaderValues(true, values)

}
