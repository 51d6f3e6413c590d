/*
 * Copies the class discriminator name from the JSON configuration and counts every discriminator
 * mode other than NONE as enabled.
 */
package unnamed

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.ClassDiscriminatorMode
import kotlinx.serialization.json.JsonConfiguration

@OptIn(ExperimentalSerializationApi::class)
internal class DiscriminatorConfig(configuration: JsonConfiguration) {
    val discriminator: String = configuration.classDiscriminator
    val discriminatorEnabled: Boolean =
        configuration.classDiscriminatorMode != ClassDiscriminatorMode.NONE
}
