/*
 * Adapts a stored Function2 to java.util.function.BiFunction (a future's handle or combine step):
 * apply invokes the target with both values and returns its result. kind only tells the call
 * sites apart.
 */
package unnamed;


import java.util.function.BiFunction;

import kotlin.jvm.functions.Function2;

public final class BiCallbackAdapter implements BiFunction {
    public final int kind;
    public final Function2 target;

    public BiCallbackAdapter(int i, Function2 function2) {
        this.kind = i;
        this.target = function2;
    }

    @Override
    public final Object apply(Object obj, Object obj2) {
        return this.target.invoke(obj, obj2);
    }
}
