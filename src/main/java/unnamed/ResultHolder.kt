/*
 * The retry policy of a resumable update download: with one set, a failed request is retried on the
 * next CDN host, resuming from the saved progress, until the session's maxRetries is used up.
 */
package unnamed

class ResultHolder
