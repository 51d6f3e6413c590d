/*
 * Holds the attribute key under which the response adapter's marker is stored.
 */
package unnamed

import io.ktor.util.AttributeKey
import io.ktor.util.InternalAPI

/**
 * Provides attributes required for response adapter.
 */
public object ResponseAdapterAttributes {
    @OptIn(InternalAPI::class)
    internal val responseAdapterKey = AttributeKey<InternalApiMarker2>("ResponseAdapterAttributeKey")
}
