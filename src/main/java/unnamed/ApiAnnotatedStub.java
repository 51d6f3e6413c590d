/*
 * Empty VersionGated implementation annotated with RequiresApi.
 */
package unnamed;

import androidx.annotation.RequiresApi;

@RequiresApi
public final class ApiAnnotatedStub implements VersionGated {
}
