/*
 * Sorts File objects by name in descending String order, e.g. b.txt before a.txt; any other type
 * throws ClassCastException.
 */
package unnamed;

import java.io.File;
import java.util.Comparator;

class FileNameComparator implements Comparator {
    @Override
    public final int compare(Object x, Object y) {
        return ((File) y).getName().compareTo(((File) x).getName());
    }
}
