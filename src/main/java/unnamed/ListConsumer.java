/*
 * Holds a handleList method that does nothing with the list; subclasses may override it.
 */
package unnamed;

import java.util.ArrayList;

public class ListConsumer {

    public void handleList(ArrayList list) {
    }
}
