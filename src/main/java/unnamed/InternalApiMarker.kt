/*
 * An empty class marked with Ktor's InternalAPI annotation, so using it needs that opt-in.
 */
package unnamed

import io.ktor.util.InternalAPI

@InternalAPI
class InternalApiMarker
