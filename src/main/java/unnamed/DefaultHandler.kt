/*
 * Adds nothing to TextureRenderer beyond passing it a SwitchDispatcher(14).
 */
package unnamed

class DefaultHandler : TextureRenderer(SwitchDispatcher(14))
