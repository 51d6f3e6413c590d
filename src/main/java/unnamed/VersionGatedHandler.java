/*
 * Empty CompatCallback implementation marked RequiresApi, with an empty nested marker class.
 */
package unnamed;

import androidx.annotation.RequiresApi;

@RequiresApi
class VersionGatedHandler implements CompatCallback {
    public static class NestedMarker {
    }
}
