package unnamed;

import androidx.annotation.RestrictTo;

/**
 * Empty public base class carrying the AndroidX RestrictTo annotation.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class AnnotatedBase {}
