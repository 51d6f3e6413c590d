/*
 * Describes int arrays for a generic array pool: length lookup, allocation, a tag, and 4 bytes per
 * element, the size of a Java int.
 */
package unnamed;

public final class IntegerArrayPoolAdapter implements ArrayPoolAdapter<int[]> {
    @Override
    public final int getArrayLength(Object obj) {
        return ((int[]) obj).length;
    }

    @Override
    public final int getElementSize() {
        return 4;
    }

    @Override
    public final Object newArray(int i) {
        return new int[i];
    }

    @Override
    public final String getTag() {
        return "IntegerArrayPool";
    }
}
