package unnamed

/**
 * A private class with no members, built without arguments.
 */
private class EmptyMarker2()
