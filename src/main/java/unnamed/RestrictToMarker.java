/*
 * Empty final class whose only content is the RestrictTo annotation.
 */
package unnamed;

import androidx.annotation.RestrictTo;

@RestrictTo
public final class RestrictToMarker {
}
