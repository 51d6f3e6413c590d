/*
 * Comparator for ordering DataRecord values, with compare as its only member.
 */
package unnamed;

import java.util.Comparator;

class RecordComparator implements Comparator<DataRecord> {

    @Override
    public final int compare(DataRecord left, DataRecord right) {
        throw null;
    }
}
