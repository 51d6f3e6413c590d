/*
 * Holds small exception helpers: a check that a throwable is a checked exception, and a Future
 * that is already complete.
 */
package unnamed;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class Exceptions {
    /**
     * Accepts only a non-null throwable that is neither a RuntimeException nor an Error. Null,
     * unchecked exceptions and errors raise IllegalArgumentException. The message is built before
     * the check, even when the throwable passes.
     */
    public static void requireChecked(Throwable t) {
        boolean isChecked;
        if (t != null && !(t instanceof RuntimeException) && !(t instanceof Error)) {
            isChecked = true;
        } else {
            isChecked = false;
        }
        String concatThrowable = TextUtils2.concatThrowable("Not a checked exception: ", t);
        Object[] objArr = new Object[0];
        if (!isChecked) {
            throw new IllegalArgumentException(String.format(concatThrowable, objArr));
        }
    }

    /**
     * Refuses cancellation, reports done at once, and returns null from both get methods without
     * blocking.
     */
    public static final class ImmediateFuture<T> implements Future<T> {
        @Override
        public boolean cancel(boolean z) {
            return false;
        }

        @Override
        public T get() {
            return null;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public T get(long j, TimeUnit timeUnit) {
            return null;
        }
    }
}
