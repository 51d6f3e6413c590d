package unnamed

/** Draws a bubble's arrow in its own way; BubbleLayout keeps its own arrows. */
interface ArrowCustomizer
