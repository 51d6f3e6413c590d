/*
 * Empty marker interface extending InternalApiMarker2, usable only under Ktor's InternalAPI
 * opt-in.
 */
package unnamed

import io.ktor.util.InternalAPI

@InternalAPI
interface InternalApiMarker3 : InternalApiMarker2 {
}
