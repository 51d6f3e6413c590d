package unnamed

/**
 * A private StickerCallback that adds no members and overrides nothing.
 */
private class NoOpListener : StickerCallback
