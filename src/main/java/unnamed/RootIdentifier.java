/*
 * RootKey whose string form is always the fixed text <0::-1>.
 */
package unnamed;

final class RootIdentifier extends RootKey {
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("<0::");
        sb.append(-1);
        sb.append('>');
        return sb.toString();
    }
}
