/*
 * Result of an external effect render request; it carries nothing beyond completion.
 */
package unnamed

class RenderResult
