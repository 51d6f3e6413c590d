/*
 * Holds the task base that PlaceholderObjectTask extends.
 */
package unnamed;

public final class TaskHolder {
    public static class BaseTask<T> {
    }
}
