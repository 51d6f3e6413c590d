package unnamed;

import androidx.annotation.RestrictTo;

/**
 * Empty public BaseType subclass carrying the AndroidX RestrictTo annotation.
 */
@RestrictTo
public class RestrictedSubclass extends BaseType {

}
