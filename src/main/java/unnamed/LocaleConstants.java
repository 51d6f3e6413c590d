/*
 * Memberless TypedComponent of ComponentValue whose only code is its static initializer.
 */
package unnamed;

import java.util.Locale;

class LocaleConstants implements TypedComponent<ComponentValue>
{
    // Creates the en_US locale when the class is loaded.
    static {
        new Locale("en", "US");
    }
}
