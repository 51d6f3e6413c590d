package unnamed;

/**
 * Package-private, final Strategy implementation that adds no members of its own.
 */
final class DefaultStrategy implements Strategy {}
