package unnamed;

public class TypedBase<T> {}
