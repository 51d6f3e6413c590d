/*
 * Receives back gesture callbacks: start and progress carry a BackEventCompat, cancel and invoke
 * carry nothing.
 */
package unnamed;

import androidx.activity.BackEventCompat;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface BackGestureListener {

    void onBackStarted(BackEventCompat backEvent);

    void onBackProgressed(BackEventCompat backEvent);

    void onBackCancelled();

    void onBackInvoked();
}
