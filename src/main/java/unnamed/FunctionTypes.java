/*
 * Empty marker interfaces and holder classes that name function shapes by their result and
 * argument types. The boolean variants fix the result to Boolean, and the binary variant uses the
 * same type for both arguments.
 */
package unnamed;

public class FunctionTypes {

    public interface UnaryFunction<R, A> {
    }

    public interface BinaryFunction<R, A, B> {
    }

    public static class ZeroArgHolder {
    }

    public static class ThreeArgHolder<A, B, C> {
    }

    public abstract static class BooleanUnaryFunction<A>
    implements UnaryFunction<Boolean, A> {
    }

    public abstract static class BooleanBinaryFunction<A>
    implements BinaryFunction<Boolean, A, A> {}
}
