/*
 * Publishes video frames to subscribed listeners; closing the returned handle ends that
 * subscription.
 */
package unnamed

interface VideoFrameSource {
    fun subscribe(listener: VideoFrameListener): AutoCloseable
}
