/*
 * Empty class whose use RestrictTo limits to its library group.
 */
package unnamed;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class RestrictedHelper {
}
