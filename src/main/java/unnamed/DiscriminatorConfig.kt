/*
 * Copies the class discriminator name from the configuration and counts every discriminator mode
 * other than NONE as enabled.
 */
package unnamed

import kotlinx.serialization.json.ClassDiscriminatorMode

internal class DiscriminatorConfig(configuration: EffectOwner) : ModuleCollector {
    val discriminator: String = configuration.discriminator
    val discriminatorEnabled: Boolean =
        configuration.classDiscriminatorMode != ClassDiscriminatorMode.NONE
}
