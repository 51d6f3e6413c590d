/*
 * Packs many small functions into one class: the caseId given at construction picks the branch
 * that apply runs, and each branch reads colors from the owning ColorScheme. Cases 2, 3, 6 and 8
 * combine four functions through ColorFunctions.fromFunctions. The last of the four is another
 * DispatchFunction3 on the same owner, so case 3 nests case 12 and case 6 nests case 7.
 */
package unnamed;

import com.google.android.material.color.utilities.Variant;

import java.util.function.Function;

public final class DispatchFunction3 implements Function {
    public final int caseId;
    public final ColorScheme owner;

    public DispatchFunction3(ColorScheme owner, int i) {
        this.caseId = i;
        this.owner = owner;
    }

    @Override
    public final Object apply(Object object) {
        int caseId = this.caseId;
        ColorScheme owner = this.owner;
        // The cast runs for every case, so an input that isn't a RestrictedHelper throws
        // ClassCastException even where the branch ignores it.
        RestrictedHelper input = (RestrictedHelper) object;
        switch (caseId) {
            case 0:
                owner.backgroundColor();
                throw null;
            case 1:
                owner.accentColor();
                throw null;
            case 2:
                return ColorFunctions.fromFunctions(new UnitFunction(3), new UnitFunction(4), new UnitFunction(owner, 5), new DispatchFunction3(owner, 0));
            case 3:
                return ColorFunctions.fromFunctions(new ConstantFunction(14), new ConstantFunction(16), new UnitFunction(owner, 5), new DispatchFunction3(owner, 12));
            case 4:
                // When the input qualifies, the background color's function is evaluated for it,
                // and the resulting Double goes to withRatio with a fixed 4.5.
                if (ColorScheme.isApplicable(input)) {
                    return ColorFunctions.withRatio((Double) owner.backgroundColor().function.apply(input), 4.5d);
                } else {
                    Variant variant = Variant.MONOCHROME;
                    throw null;
                }
            case 5:
                return owner.backgroundColor();
            case 6:
                return ColorFunctions.fromFunctions(new ConstantFunction(2), new ConstantFunction(3), new UnitFunction(owner, 5), new DispatchFunction3(owner, 7));
            case 7:
                owner.alternateBackgroundColor();
                throw null;
            case 8:
                return ColorFunctions.fromFunctions(new MapFunction(5), new MapFunction(6), new UnitFunction(owner, 5), new DispatchFunction3(owner, 1));
            case 9:
                return owner.accentColor();
            case 10:
                if (ColorScheme.isApplicable(input)) {
                    return ColorFunctions.withRatio((Double) owner.alternateBackgroundColor().function.apply(input), 4.5d);
                } else {
                    throw null;
                }
            case 11:
                return owner.alternateBackgroundColor();
            case 12:
                owner.baseColor();
                throw null;
            // Any caseId outside 0 to 12, such as 13 or -1, returns the base color.
            default:
                return owner.baseColor();
        }
    }
}
