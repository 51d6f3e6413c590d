/*
 * handles returns false when the target has no view; with a view set, throw null raises a
 * NullPointerException. Callback2 declares nothing.
 */
package unnamed;

public class AdapterTransition<R> implements Transition2<R> {
    @Override
    public final boolean handles(Object current, TransitionTarget target) {
        if (target.view != null) {
            throw null;
        }
        return false;
    }

    public interface Callback2 {
    }
}
