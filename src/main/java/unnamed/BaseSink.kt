/*
 * The base of the sinks that RawBufferSink extends; it declares no members.
 */
package unnamed

interface BaseSink
