/*
 * Ktor-internal marker type; using it requires opting in to InternalAPI.
 */
package unnamed

import io.ktor.util.InternalAPI

@InternalAPI
public class InternalApiTag : InternalApiMarker2
