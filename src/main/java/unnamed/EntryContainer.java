/*
 * Holds the entry base that ObjectEntry extends.
 */
package unnamed;

public final class EntryContainer {
    public static class Entry<T> {
    }
}
