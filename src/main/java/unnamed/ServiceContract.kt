/*
 * Declares a service contract that is a cancellable job and adds no members.
 */
package unnamed

public interface ServiceContract : kotlinx.coroutines.Job
