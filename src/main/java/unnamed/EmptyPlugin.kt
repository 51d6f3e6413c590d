package unnamed

/**
 * Represents a plugin that doesn't do anything.
 */
public object EmptyPlugin : Plugin<Unit>
