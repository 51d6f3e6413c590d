/*
 * Base for the anonymous filter callbacks of the beauty test tool; subclasses only read onResult.
 */
package unnamed

abstract class EffectCallbackHolder : FilterCallback
