/*
 * Holds the attribute key under which the response adapter's marker is stored.
 */
package unnamed

import io.ktor.util.AttributeKey

/**
 * Provides attributes required for response adapter.
 */
public object ResponseAdapterAttributes {
    internal val responseAdapterKey = AttributeKey<InternalApiMarker2>("ResponseAdapterAttributeKey")
}
