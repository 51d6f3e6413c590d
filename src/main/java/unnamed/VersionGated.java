/*
 * Marker interface with no members that carries only the RequiresApi annotation.
 */
package unnamed;

import androidx.annotation.RequiresApi;

@RequiresApi
public interface VersionGated {
}
