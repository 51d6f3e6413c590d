/*
 * Builds a header value map from a multi-value source. Each name and each of its values passes
 * through AsymmetricPublicKeyOperations.normalize before being stored.
 */
package unnamed

import io.ktor.http.c

import java.util.Objects

fun MultiValueSource.toHeaders(): c {
    val map: StringListMap = LiveRoomImpl()

    for (name in names()) {
        // A name with no values is still stored, with an empty list.
        val newList = getAll(name) ?: emptyList()
        val values = newList.map { value ->
            AsymmetricPublicKeyOperations.normalize(0, 0, 11, value)
        }

        map.setValues(AsymmetricPublicKeyOperations.normalize(0, 0, 15, name), values)
    }

    // The map must be non-null; requireNonNull throws otherwise.
    return HeaderValueMap(true, Objects.requireNonNull(map.map))
}
