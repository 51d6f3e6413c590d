/*
 * Declares an empty marker interface that carries kotlinx.io's UnsafeIoApi opt-in annotation.
 */
package unnamed

import kotlinx.io.UnsafeIoApi

@UnsafeIoApi
public interface UnsafeIoMarkerImpl
