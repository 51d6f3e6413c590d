/*
 * Declares an empty final class with no fields or methods.
 */
package unnamed;

import androidx.annotation.RestrictTo;

@RestrictTo
public final class BackEventUtils {
}
