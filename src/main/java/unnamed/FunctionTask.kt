/*
 * Runs the given function when the task executes and ignores the function's return value.
 */
package unnamed

/**
 * A task with name and specified task function.
 * @param name the task name.
 * @param action the task function.
 */
class FunctionTask(name: String, val action: Function0<*>) : NamedTask(name, true) {

    override fun execute(): Long {
        action()
        // Always returns -1L, whatever the action returns.
        return -1L
    }
}
