/*
 * Subclass of com.google.common.io.h whose finalizer prints any throwable raised in its body to
 * standard error.
 */
package unnamed;

class CloseableFinalizer extends com.google.common.io.h {

    @Override
    public final void finalize() {
        try {
            throw null;
        } catch (Throwable th) {
            th.printStackTrace(System.err);
        }
    }
}
