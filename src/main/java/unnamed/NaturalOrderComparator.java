/*
 * Orders two objects by the first one's compareTo; both must be Comparable, and a null first
 * argument throws.
 */
package unnamed;

import java.util.Comparator;

final class NaturalOrderComparator implements Comparator {

    @Override
    public int compare(Object a, Object b) {
        Comparable<Object> first = (Comparable<Object>) a;
        Comparable<Object> second = (Comparable<Object>) b;
        return first.compareTo(second);
    }
}
