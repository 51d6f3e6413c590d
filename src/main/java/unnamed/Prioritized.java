/*
 * A task that carries a priority for the priority thread pools' queues.
 */
package unnamed;

public interface Prioritized {
    int getPriority();
}
