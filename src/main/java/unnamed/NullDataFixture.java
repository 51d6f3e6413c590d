/*
 * Describes itself as two fixed lines of literal nulls, a zero and a NUL character.
 */
package unnamed;

public final class NullDataFixture extends LabelBase {
    @Override
    public final String describe() {
        return "null null null\n" + "0 \0 null\n";
    }
}
