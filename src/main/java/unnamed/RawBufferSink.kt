/*
 * A marker interface: a BaseSink with no members of its own.
 */
package unnamed

interface RawBufferSink : BaseSink
