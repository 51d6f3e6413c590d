/*
 * Declares a TaskHandle with no body, adding no state or behavior of its own.
 */
package unnamed

class NoOpTaskHandle : TaskHandle
