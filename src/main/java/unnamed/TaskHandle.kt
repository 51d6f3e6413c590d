/*
 * A handle of a task; NoOpTaskHandle implements it and it declares no members.
 */
package unnamed

interface TaskHandle
