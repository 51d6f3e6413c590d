/*
 * Callback wrapper that clears the owning RequestHolder and the static RequestHolder.current
 * before forwarding the outcome to the wrapped callback.
 */
package unnamed;

class ClearingCallback extends ResultCallback {
    public final RequestHolder owner;
    public final ResultCallback delegateCallback;

    public ClearingCallback(RequestHolder owner, ResultCallback delegateCallback) {
        this.owner = owner;
        this.delegateCallback = delegateCallback;
    }

    @Override
    public final void onFailure(int i) {
        // Cleared before delegating, so by the time the delegate runs, neither the holder nor
        // current refers to the finished request.
        RequestHolder owner = this.owner;
        owner.request = null;
        owner.callback = null;
        RequestHolder.current = null;

        delegateCallback.onFailure(i);
    }

    @Override
    public final void onSuccess() {
        RequestHolder owner = this.owner;
        owner.request = null;
        owner.callback = null;
        RequestHolder.current = null;

        delegateCallback.onSuccess();
    }
}
