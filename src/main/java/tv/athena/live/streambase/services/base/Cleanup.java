package tv.athena.live.streambase.services.base;

import java.util.HashSet;
import java.util.Stack;

/**
 * The clean-up actions of a service, run in reverse order when it is flushed; names in skipped
 * are left out of the next flush.
 */
class Cleanup {
    public final String name;
    public final Stack<Cleaning> cleanings = new Stack<>();
    public final HashSet<String> skipped = new HashSet<>();

    Cleanup(String name) {
        this.name = name;
    }

    static final class Cleaning {
        public final Object action;

        Cleaning(Object action) {
            this.action = action;
        }
    }
}
