package tv.athena.live.api

import androidx.annotation.Keep

/**
 * Lists the component classes a live room creates.
 */
@Keep
class ComponentConfig(var components: List<Class<*>>? = null) {
    override fun toString(): String = "ComponentConfig(components=$components)"
}
