/*
 * Keeps two parallel lists: add appends one string and one int array, so equal indexes in strings
 * and intArrays belong together.
 */
package unnamed;

import java.util.ArrayList;

final class ArrayPairList {
    public final ArrayList intArrays;
    public final ArrayList strings;

    public ArrayPairList() {
        this.strings = new ArrayList();
        this.intArrays = new ArrayList();
    }

    public final void add(String text, int[] values) {
        this.intArrays.add(values);
        this.strings.add(text);
    }
}
