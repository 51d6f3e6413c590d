/*
 * Abstract raw java.util.function.Function with no members; subclasses supply apply.
 */
package unnamed;

import java.util.function.Function;

public abstract class BaseFunction implements Function {}
