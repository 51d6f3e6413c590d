/*
 * Public subclass of RestrictedHelper, marked restricted, that adds no members of its own.
 */
package unnamed;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class RestrictedBase extends RestrictedHelper {
}
