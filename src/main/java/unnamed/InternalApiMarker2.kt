/*
 * Declares an empty interface marked with ktor's InternalAPI opt-in annotation, so any use must
 * opt in.
 */
package unnamed

import io.ktor.util.InternalAPI

@InternalAPI
public interface InternalApiMarker2
