/*
 * Holds EmptyHolder, a nested static class with no members.
 */
package unnamed;

public class Holder {

    public static class EmptyHolder {
    }
}
