/*
 * Shared state for one batch: an atomic counter plus the collected items as both a list and a JSON
 * array.
 */
package unnamed;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;

public class BatchState {
    public AtomicInteger counter;
    public ArrayList items;
    public JSONArray jsonItems;
}
