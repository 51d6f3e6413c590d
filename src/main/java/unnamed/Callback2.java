/*
 * Callback that delivers either a result or an error as a plain Object, whatever S is.
 */
package unnamed;

import androidx.annotation.RestrictTo;

@RestrictTo
public interface Callback2<S> {
    void onResult(Object result);

    void onError(Object error);
}
