/*
 * Marker for hooks a task executor may be given around the tasks it runs.
 */
package unnamed;

public interface TaskHook {
}
