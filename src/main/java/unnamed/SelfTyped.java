package unnamed;

/**
 * Self Typed interface.
 * @param <S> Self type.
 */
public interface SelfTyped<S extends SelfTyped> {}
