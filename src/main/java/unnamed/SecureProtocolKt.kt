/*
 * Is true only when the protocol name is exactly https or wss.
 */
package unnamed

import io.ktor.http.URLProtocol

public val URLProtocol.isSecure: Boolean
    get() {
        return name == "https" || name == "wss"
    }
