/*
 * Contract for an object backed by a replaceable raw Map: callers set or read the map and can
 * empty it.
 */
package unnamed;

import java.util.Map;

public interface MapStore {

    /**
     * Sets the Map object
     *
     * @param items the Map object this store works on.
     */
    void setMap(Map items);

    /**
     * @return the map object this store works on.
     */
    Map getMap();

    /**
     * Clears the contents of this store's map.
     */
    void clear();
}
