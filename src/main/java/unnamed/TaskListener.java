/*
 * Marker for listeners that a task executor tells when its pools go idle.
 */
package unnamed;

public interface TaskListener {
}
