/*
 * Class holding only a static initializer, which runs once when the class is initialized.
 */
package unnamed;

import java.util.HashMap;

public class ConfigHolder {

    static {
        new HashMap<>();
    }
}
