/*
 * Groups small value holders as static nested classes. Each stores its constructor arguments in
 * public final fields and has no other behaviour, except RecordList, whose single field is
 * mutable. Several holders share the same int, int, String shape yet are distinct types, so one
 * cannot be passed where another is expected.
 */
package unnamed;

import java.util.ArrayList;

public class DataRecords {

    /**
     * size is stored independently of data.length, and the data array reference is kept exactly as
     * passed, so later writes to that array show through this record.
     */
    public static class BinaryRecord {
        public final byte[] data;
        public final int flags;
        public final String name;
        public final int size;
        public final int type;

        public BinaryRecord(String name, int type, int size, byte[] data, int flags) {
            this.name = name;
            this.type = type;
            this.size = size;
            this.data = data;
            this.flags = flags;
        }
    }

    public static class DescribedRecord {
        public final String description;
        public final int flagA;
        public final int flagB;
        public final String name;

        /**
         * Takes the two ints first, then name and description, whereas BinaryRecord takes its name
         * first.
         */
        public DescribedRecord(int flagA, int flagB, String name, String description) {
            this.flagA = flagA;
            this.flagB = flagB;
            this.name = name;
            this.description = description;
        }
    }

    public static class InfoRecord {
        public final int flagA;
        public final int flagB;
        public final String text;

        public InfoRecord(int flagA, int flagB, String text) {
            this.flagA = flagA;
            this.flagB = flagB;
            this.text = text;
        }
    }

    /**
     * Overrides neither equals nor hashCode, so two pairs holding the same numbers are different
     * keys in a map or set.
     */
    public static class IntPair {
        public final int first;
        public final int second;

        public IntPair(int first, int second) {
            this.first = first;
            this.second = second;
        }
    }

    public static class DualTextRecord {
        public final int flagA;
        public final int flagB;
        public final String tag;
        public final String text;

        public DualTextRecord(int flagA, int flagB, String tag, String text) {
            this.flagA = flagA;
            this.flagB = flagB;
            this.tag = tag;
            this.text = text;
        }
    }

    public static class NamedRecord {
        public final String name;
        public final int index;
        public final String text;

        public NamedRecord(String name, int index, String text) {
            this.name = name;
            this.index = index;
            this.text = text;
        }
    }

    public static class RecordList {
        /**
         * Never initialised here, so it stays null until some caller assigns a list; it is a raw
         * ArrayList with no element type.
         */
        public ArrayList entries;
    }

    public static class StringRecord {
        public final int flagA;
        public final int flagB;
        public final String text;

        public StringRecord(int flagA, int flagB, String text) {
            this.flagA = flagA;
            this.flagB = flagB;
            this.text = text;
        }
    }

    public static class TaggedRecord {
        public final int count;
        public final int index;
        public final int kind;
        public final String name;
        public final String text;

        /**
         * Constructor order is kind, count, index, name, text, and because kind, count and index
         * are all ints, passing them in another order still compiles.
         */
        public TaggedRecord(int kind, int count, int index, String name, String text) {
            this.kind = kind;
            this.count = count;
            this.name = name;
            this.index = index;
            this.text = text;
        }
    }

    public static class TextRecord {
        public final int flagA;
        public final int flagB;
        public final String text;

        public TextRecord(int flagA, int flagB, String text) {
            this.flagA = flagA;
            this.flagB = flagB;
            this.text = text;
        }
    }

    public static class TypedRecord {
        public final int flagA;
        public final int flagB;
        public final String text;

        public TypedRecord(int flagA, int flagB, String text) {
            this.flagA = flagA;
            this.flagB = flagB;
            this.text = text;
        }
    }
}
