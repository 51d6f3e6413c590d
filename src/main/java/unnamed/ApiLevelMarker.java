/*
 * Declares an empty package-private marker class annotated with RequiresApi.
 */
package unnamed;

import androidx.annotation.RequiresApi;

@RequiresApi
final class ApiLevelMarker {}
