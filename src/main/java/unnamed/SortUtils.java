/*
 * Comparator for Item that calls getClass on both arguments, so a null throws
 * NullPointerException, and otherwise treats every pair as equal by returning 0.
 */
package unnamed;

import androidx.annotation.RestrictTo;

import java.util.Comparator;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class SortUtils {

    public static class Item {
    }

    public static class ItemComparator implements Comparator<Item> {
        @Override
        public final int compare(Item item, Item item2) {
            ((Item) item2).getClass();
            ((Item) item).getClass();
            return Double.compare(0.0d, 0.0d);
        }
    }
}
