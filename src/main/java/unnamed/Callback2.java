/*
 * Callback that delivers either a result or an error as a plain Object, whatever S is.
 */
package unnamed;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface Callback2<S> {
    void onResult(Object result);

    void onError(Object error);
}
