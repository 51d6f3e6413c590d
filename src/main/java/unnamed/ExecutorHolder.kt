/*
 * Holds two SwitchFunction1 instances, built with 26 and 27 on first access.
 */
package unnamed

object ExecutorHolder {

    val primaryExecutor = SwitchFunction1(26)

    val secondaryExecutor = SwitchFunction1(27)
}
