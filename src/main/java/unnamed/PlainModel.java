package unnamed;

/**
 * Final BaseModel subclass that adds no members of its own.
 */
public final class PlainModel extends BaseModel {}
