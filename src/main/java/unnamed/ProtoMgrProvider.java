/*
 * Tasks that wait for the Hydra service: HydraDelegate runs them all once the service has logged
 * in.
 */
package unnamed;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class ProtoMgrProvider {
    public static final ConcurrentLinkedQueue<Runnable> taskReadyQueue = new ConcurrentLinkedQueue<>();

    private ProtoMgrProvider() {
    }
}
