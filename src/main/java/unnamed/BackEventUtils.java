/*
 * Declares an empty final class with no fields or methods.
 */
package unnamed;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class BackEventUtils {
}
