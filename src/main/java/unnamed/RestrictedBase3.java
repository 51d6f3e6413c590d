/*
 * An empty subclass of RestrictedHelper, marked with RestrictTo to limit where it is used.
 */
package unnamed;

import androidx.annotation.RestrictTo;

@RestrictTo
public class RestrictedBase3 extends RestrictedHelper {
}
