/*
 * Empty class whose only content is the @RestrictTo annotation.
 */
package unnamed;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class RestrictedMarker2 {
}
