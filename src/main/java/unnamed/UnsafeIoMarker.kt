/*
 * Marker interface that carries the UnsafeIoApi opt-in annotation.
 */
package unnamed

import kotlinx.io.UnsafeIoApi

@UnsafeIoApi
interface UnsafeIoMarker

@UnsafeIoApi
public interface UnsafeIoMarkerImpl
