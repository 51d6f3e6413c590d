/*
 * Consumer of a SubscriptionHandle whose accept ignores the handle and never returns normally.
 */
package unnamed;

class ThrowingConsumer implements ValueConsumer<SubscriptionHandle> {
    @Override
    public final void accept(final SubscriptionHandle handle) {
        // Always ends with a NullPointerException.
        try {
            throw null;
        }
        catch (final Throwable t) {
            throw null;
        }
    }
}
