/*
 * The base of the SDK tasks, with the TypedTask type that TypedPlaceholderTask extends; neither
 * declares members.
 */
package unnamed;

abstract class TaskBase {

    static class TypedTask<T> {
    }
}
