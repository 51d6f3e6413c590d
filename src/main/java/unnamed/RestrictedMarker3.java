/*
 * Empty final class marked @RestrictTo, with no members or behavior.
 */
package unnamed;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class RestrictedMarker3 {
}
