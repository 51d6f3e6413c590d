/*
 * Passes its owner and registry straight to JsonFormat and adds nothing else.
 */
package unnamed

internal class EffectBinder(
    owner: EffectOwner,
    registry: ServiceRegistry
) : JsonFormat(owner, registry) {


}
