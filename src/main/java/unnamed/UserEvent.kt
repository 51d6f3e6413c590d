/*
 * Components receive user events as the shared Event type.
 */
package unnamed

typealias UserEvent = Event
