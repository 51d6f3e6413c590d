package unnamed;

import androidx.annotation.RestrictTo;

/**
 * Empty public base class carrying the AndroidX RestrictTo annotation.
 */
@RestrictTo
public class AnnotatedBase {}
