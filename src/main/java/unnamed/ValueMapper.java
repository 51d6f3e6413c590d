/*
 * Package-private RxJava Function implementation over untyped input and output values.
 */
package unnamed;

class ValueMapper implements io.reactivex.functions.Function<Object, Object> {
  @Override
  public final Object apply(Object value) {
    throw null;
  }
}
