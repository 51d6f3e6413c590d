/*
 * An empty subclass of RestrictedHelper, marked with RestrictTo to limit where it is used.
 */
package unnamed;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class RestrictedBase3 extends RestrictedHelper {
}
