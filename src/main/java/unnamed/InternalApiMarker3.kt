package unnamed

import io.ktor.utils.io.InternalAPI

@InternalAPI
interface InternalApiMarker3 : InternalApiMarker {
}
