/*
 * The supertype of ServerSentEvent and TypedServerSentEvent, T being the type of the event data; it
 * declares no members.
 */
package unnamed

interface EventEncodable<T>
