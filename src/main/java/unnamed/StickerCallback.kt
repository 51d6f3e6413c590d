/*
 * A sticker callback that NoOpListener implements; it declares no members.
 */
package unnamed

interface StickerCallback
