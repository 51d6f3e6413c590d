/*
 * Converts primitive arrays into arrays of their wrapper types, one method per primitive type, all
 * following the same rule. A null input returns null, and a zero-length input returns the shared
 * empty constant for that type. Any other input gives a new array of equal length, filled element
 * by element. Because empty results are shared static instances, callers get the same array back
 * for every empty input and must not write into it expecting a private copy.
 */
package unnamed;

public class ArrayBoxUtils {
    public static final Object[] EMPTY_OBJECTS = new Object[0];
    public static final Long[] EMPTY_LONGS = new Long[0];
    public static final Integer[] EMPTY_INTEGERS = new Integer[0];
    public static final Short[] EMPTY_SHORTS = new Short[0];
    public static final Byte[] EMPTY_BYTES = new Byte[0];
    public static final Double[] EMPTY_DOUBLES = new Double[0];
    public static final Float[] EMPTY_FLOATS = new Float[0];
    public static final Boolean[] EMPTY_BOOLEANS = new Boolean[0];
    public static final char[] EMPTY_CHARS = new char[0];
    public static final Character[] EMPTY_CHARACTERS = new Character[0];

    /**
     * Example: {1L, 2L} becomes a new Long[] holding 1 and 2. Long.valueOf reuses cached instances
     * for values from -128 to 127.
     */
    public static Long[] boxLongs(final long[] longs) {
        Long[] empty_LONGS = null;
        if (longs == null) {
            return null;
        }
        if (longs.length == 0) {
            return EMPTY_LONGS;
        }
        empty_LONGS = new Long[longs.length];
        for (int i = 0; i < longs.length; i++) {
            empty_LONGS[i] = Long.valueOf(longs[i]);
        }
        return empty_LONGS;
    }

    /**
     * Integer.valueOf reuses cached instances for values from -128 to 127, so equal small elements
     * may be the same object.
     */
    public static Integer[] boxInts(final int[] ints) {
        Integer[] emptyIntegers = null;
        if (ints == null) {
            return null;
        }
        if (ints.length == 0) {
            return EMPTY_INTEGERS;
        }
        emptyIntegers = new Integer[ints.length];
        for (int i = 0; i < ints.length; i++) {
            emptyIntegers[i] = Integer.valueOf(ints[i]);
        }
        return emptyIntegers;
    }

    /**
     * Short.valueOf also reuses cached instances for values from -128 to 127.
     */
    public static Short[] boxShorts(final short[] shorts) {
        Short[] emptyShorts = null;
        if (shorts == null) {
            return null;
        }
        if (shorts.length == 0) {
            return EMPTY_SHORTS;
        }
        emptyShorts = new Short[shorts.length];
        for (int i = 0; i < shorts.length; i++) {
            emptyShorts[i] = Short.valueOf(shorts[i]);
        }
        return emptyShorts;
    }

    /**
     * Character.valueOf reuses cached instances for chars from 0 to 127.
     */
    public static Character[] boxChars(final char[] chars) {
        Character[] emptyCharacters = null;
        if (chars == null) {
            return null;
        }
        if (chars.length == 0) {
            return EMPTY_CHARACTERS;
        }
        emptyCharacters = new Character[chars.length];
        for (int i = 0; i < chars.length; i++) {
            emptyCharacters[i] = Character.valueOf(chars[i]);
        }
        return emptyCharacters;
    }

    /**
     * Byte.valueOf returns a cached instance for every byte value.
     */
    public static Byte[] boxBytes(final byte[] bytes) {
        Byte[] emptyBytes = null;
        if (bytes == null) {
            return null;
        }
        if (bytes.length == 0) {
            return EMPTY_BYTES;
        }
        emptyBytes = new Byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            emptyBytes[i] = Byte.valueOf(bytes[i]);
        }
        return emptyBytes;
    }

    public static Double[] boxDoubles(final double[] doubles) {
        Double[] emptyDoubles = null;
        if (doubles == null) {
            return null;
        }
        if (doubles.length == 0) {
            return EMPTY_DOUBLES;
        }
        emptyDoubles = new Double[doubles.length];
        for (int i = 0; i < doubles.length; i++) {
            emptyDoubles[i] = Double.valueOf(doubles[i]);
        }
        return emptyDoubles;
    }

    public static Float[] boxFloats(final float[] floats) {
        Float[] emptyFloats = null;
        if (floats == null) {
            return null;
        }
        if (floats.length == 0) {
            return EMPTY_FLOATS;
        }
        emptyFloats = new Float[floats.length];
        for (int i = 0; i < floats.length; i++) {
            emptyFloats[i] = Float.valueOf(floats[i]);
        }
        return emptyFloats;
    }

    /**
     * Each element maps to one of the two shared constants, Boolean.TRUE or Boolean.FALSE.
     */
    public static Boolean[] boxBooleans(final boolean[] booleans) {
        Boolean[] emptyBooleans = null;
        if (booleans == null) {
            return null;
        }
        if (booleans.length == 0) {
            return EMPTY_BOOLEANS;
        }
        emptyBooleans = new Boolean[booleans.length];
        for (int i = 0; i < booleans.length; i++) {
            emptyBooleans[i] = booleans[i] ? Boolean.TRUE : Boolean.FALSE;
        }
        return emptyBooleans;
    }
}
