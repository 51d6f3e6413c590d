/*
 * Throws through InsetsApplier.throwNullPointer, with a message built around the argument name,
 * when obj is null; otherwise it returns without effect.
 */
package unnamed;

public final class NullChecks {
    public static void requireNonNull(Object obj, String name) {
        if (obj == null) {
            InsetsApplier.throwNullPointer(CommonHelpers.concatThreeStrings("Argument '", name, "' cannot be null"));
        }
    }
}
