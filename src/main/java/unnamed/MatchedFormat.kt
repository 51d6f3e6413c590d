/*
 * A camera video format matched for a request (size, fps, session family) is the FrameData the
 * capability lists hold.
 */
package unnamed

typealias MatchedFormat = FrameData
