/*
 * Empty class whose only content is the @RestrictTo annotation.
 */
package unnamed;

import androidx.annotation.RestrictTo;

@RestrictTo
public class RestrictedMarker2 {
}
