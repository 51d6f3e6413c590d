/*
 * The screen-record composer's frame-source hook: a no-argument callback it runs once a new canvas
 * is fully initialised (TextureFrameFacade passes a lambda over the current start-live type).
 */
package unnamed

typealias FrameSource = () -> Any?
