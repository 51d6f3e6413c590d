/*
 * Interface for objects that free held resources when release is called; restricted to library
 * use.
 */
package unnamed;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface Releasable {
    void release();
}
