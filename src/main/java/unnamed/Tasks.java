/*
 * Holds the task base that ObjectTask extends.
 */
package unnamed;

public final class Tasks {
    public static class Task<T> {
    }
}
