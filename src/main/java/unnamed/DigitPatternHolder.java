/*
 * Abstract PatternRule base; its static initializer compiles a digits-only pattern on class load.
 */
package unnamed;

import java.util.regex.Pattern;

public abstract class DigitPatternHolder implements PatternRule {
    static {
        Pattern.compile("[0-9]+");
    }
}
