/*
 * A Runnable that, when run, detaches a service's delegate and listener from Hydra.
 */
package tv.athena.live.streambase.services.base;

import com.hydra.Hydra;

/**
 * Removes a service's Hydra delegate and listener.
 */
class ListenerRevoker implements Runnable {
    private final BaseService service;
    private final HydraDelegate delegate;
    private final HydraListener listener;

    ListenerRevoker(BaseService service, HydraDelegate delegate, HydraListener listener) {
        this.service = service;
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The delegate is removed first, then the listener, using the exact objects given to the
        // constructor.
        Hydra.removeDelegate(delegate);
        Hydra.removeListener(listener);
    }
}
