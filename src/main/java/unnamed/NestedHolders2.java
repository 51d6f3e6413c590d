/*
 * Holds one empty static nested class with no members.
 */
package unnamed;

public class NestedHolders2 {

    public static class EmptyHolder {
    }

}
