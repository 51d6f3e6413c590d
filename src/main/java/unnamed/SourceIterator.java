/*
 * An iterator bound to an EmptySet source, with an index field that starts at -1 before any
 * element.
 */
package unnamed;

import com.google.common.collect.AbstractIterator;

class SourceIterator extends AbstractIterator<Object> {
  public final EmptySet source;
  public int index = -1;

  public SourceIterator(EmptySet source) {
    super();
    this.source = source;
  }

  @Override
  public final Object computeNext() {
    throw null;
  }
}
