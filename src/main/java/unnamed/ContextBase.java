package unnamed;

/**
 * Subclass of BaseClass that declares nothing of its own.
 */
public class ContextBase extends BaseClass {}
