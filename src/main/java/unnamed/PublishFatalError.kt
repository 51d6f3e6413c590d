/*
 * Immutable record of a fatal publish failure: its URL, cloud upstream flag and session id.
 */
package unnamed

data class PublishFatalError(val url: String, val isCloudUpstream: Boolean, val cloudSessionId: Long)
