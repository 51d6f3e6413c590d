/*
 * Applies a fixed action chosen by kind to its one argument. The argument is cast to the type the
 * kind expects, and the method then returns Unit.INSTANCE, null or the cast argument, or throws.
 * Kinds 0, 2 and 5 always end in NullPointerException from throw null. (Kind 4, which ran
 * ColorScheme.process first, is not here: ColorScheme exists nowhere.)
 */
package unnamed;

import java.util.function.Function;

import kotlin.Unit;

public final class UnitFunction implements Function {
    public final int kind;

    /**
     * kind is fixed at construction and chooses the branch in apply.
     */
    public UnitFunction(int i) {
        this.kind = i;
    }

    @Override
    public final Object apply(Object obj) {
        // An argument of the wrong type for the kind fails with ClassCastException; null passes
        // every cast.
        switch (this.kind) {
            case 0:
                RestrictedHelper databaseConfigurationRule = (RestrictedHelper) obj;
                throw null;
            case 1:
                databaseConfigurationRule = (RestrictedHelper) obj;
                // getClass throws NullPointerException for a null argument; otherwise null is
                // returned.
                databaseConfigurationRule.getClass();
                return null;
            case 2:
                databaseConfigurationRule = (RestrictedHelper) obj;
                throw null;
            case 3:
                databaseConfigurationRule = (RestrictedHelper) obj;
                databaseConfigurationRule.getClass();
                return null;
            case 5:
                databaseConfigurationRule = (RestrictedHelper) obj;
                throw null;
            case 6:
            case 7:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            // These kinds ignore the Unit argument and always return Unit.INSTANCE.
            case 22: {
                Unit unit = (Unit) obj;
                return Unit.INSTANCE;
            }
            case 8:
                // Kind 8 returns its argument unchanged once it has passed the cast.
                return (CreatedCloudSession) obj;
            case 14: {
                Void v = (Void) obj;
                return Unit.INSTANCE;
            }
            // Every other kind, including negative values and values above 22, returns the
            // argument cast to Integer.
            default:
                return (Integer) obj;
        }
    }

    /**
     * obj is ignored; only the kind is kept.
     */
    public UnitFunction(Object obj, int i) {
        this.kind = i;
    }
}
