package unnamed;

/**
 * Package-private EntryContainer.Entry specialized to Object values.
 */
class ObjectEntry extends EntryContainer.Entry<Object> {

}
