/*
 * Public subclass of RestrictedHelper, marked restricted, that adds no members of its own.
 */
package unnamed;

import androidx.annotation.RestrictTo;

@RestrictTo
public class RestrictedBase extends RestrictedHelper {
}
