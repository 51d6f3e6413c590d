/*
 * Adapts a Kotlin Function1 to java.util.function.Function: apply invokes the function with the
 * incoming value and returns its result. The integer kind fixed at construction only tells the
 * many call sites apart.
 */
package unnamed;


import java.util.function.Function;

import kotlin.jvm.functions.Function1;

public final class CameraCaptureFunction implements Function {
    public final int kind;
    public final Function1 function;

    public CameraCaptureFunction(int kind, Function1 function) {
        this.kind = kind;
        this.function = function;
    }

    @Override
    public final Object apply(Object obj) {
        return this.function.invoke(obj);
    }
}
