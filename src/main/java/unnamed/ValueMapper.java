/*
 * Package-private MapFunction2 implementation over untyped input and output values.
 */
package unnamed;

class ValueMapper implements MapFunction2<Object, Object> {
  @Override
  public final Object apply(Object value) {
    throw null;
  }
}
