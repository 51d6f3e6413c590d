package unnamed;

import androidx.annotation.RestrictTo;

/**
 * Empty public BaseType subclass carrying the AndroidX RestrictTo annotation.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class RestrictedSubclass extends BaseType {

}
