/*
 * An empty interface marked experimental, so code that uses it must opt in to
 * ExperimentalSerializationApi.
 */
package unnamed

import kotlinx.serialization.ExperimentalSerializationApi

@ExperimentalSerializationApi
public interface SerializerApiMarker
