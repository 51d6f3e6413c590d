/*
 * Declares an empty class marked with the kotlinx-io UnsafeIoApi opt-in annotation.
 */
package unnamed

import kotlinx.io.UnsafeIoApi

@UnsafeIoApi
public class UnsafeIoMarker2
