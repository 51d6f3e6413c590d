/*
 * Marker interface carrying non-null parameter and check-return-value defaults.
 */
package unnamed;

import com.google.errorprone.annotations.CheckReturnValue;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
@CheckReturnValue
interface NullnessMarker {
}
