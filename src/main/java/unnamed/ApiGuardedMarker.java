/*
 * VersionGated implementation with no members, annotated with RequiresApi.
 */
package unnamed;

import androidx.annotation.RequiresApi;

@RequiresApi
public final class ApiGuardedMarker implements VersionGated {

}
