/*
 * A Headers type built on EmptyStringValues whose text form lists its entries.
 */
package unnamed

class ListedHeaders : EmptyStringValues(), VideoPipelineRegistry {

    override fun toString(): String = "Headers ${entries()}"
}
