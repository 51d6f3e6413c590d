/*
 * Empty class carrying the androidx RestrictTo annotation, with no members.
 */
package unnamed;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class RestrictedMarker {
}
