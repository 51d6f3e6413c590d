/*
 * The fixed-canvas size IPublicThunderApi hands out is the screen-record canvas config itself.
 */
package unnamed

typealias Size2 = ScreenRecordCanvasConfig
