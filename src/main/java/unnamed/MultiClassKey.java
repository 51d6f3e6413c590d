/*
 * Value key made of three classes, the third optional, for use in hashed lookups.
 */
package unnamed;

public class MultiClassKey {
    /**
     * The fields are mutable, so changing one while the key is stored in a hash map breaks its
     * lookup.
     */
    public Class firstClass;
    public Class secondClass;
    public Class thirdClass;

    public MultiClassKey(Class firstClass, Class secondClass, Class thirdClass) {
        this.firstClass = firstClass;
        this.secondClass = secondClass;
        this.thirdClass = thirdClass;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        MultiClassKey multiClassKey = (MultiClassKey) obj;
        // The first and second classes must be non-null, or this throws NullPointerException.
        if (!this.firstClass.equals(multiClassKey.firstClass) || !this.secondClass.equals(multiClassKey.secondClass) || !java.util.Objects.equals(this.thirdClass, multiClassKey.thirdClass)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // 31-based combination of the same three fields equals compares; a null third adds 0.
        int hashCode = ((this.firstClass.hashCode() * 31) + this.secondClass.hashCode()) * 31;
        Class cls = this.thirdClass;
        return hashCode + (cls != null ? cls.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // The third class is left out of the text.
        return new StringBuilder().append("MultiClassKey{first=").append(this.firstClass).append(", second=").append(this.secondClass).append("}").toString();
    }

    /**
     * Leaves all three fields null, so the first two must be set before equals or hashCode is
     * used.
     */
    public MultiClassKey() {}
}
