/*
 * Models the nodes of a path through a heap: an ObjectNode starts the path at a HeapRoot, and each
 * ReferenceNode points to its parent, so following parent leads back to the root. Variants
 * implementing HasHeapObject also carry a LibraryLeakEntry; at the root that variant requires a
 * LibraryLeakRoot holder.
 */
package unnamed

import kshark.LeakTraceReference

sealed class HeapNode {
    abstract val id: Long

    sealed class ObjectNode : HeapNode() {
        abstract val holder: HeapRoot

        class ObjectNodeWithoutHeapObject(
            override val id: Long,
            override val holder: HeapRoot
        ) : ObjectNode()

        class ObjectNodeWithHeapObject(
            override val id: Long,
            override val holder: HeapRoot.LibraryLeakRoot,
            override val heapObject: LibraryLeakEntry
        ) : ObjectNode(), HasHeapObject
    }

    sealed class ReferenceNode : HeapNode() {
        abstract val parent: HeapNode
        abstract override val id: Long
        abstract val referenceType: LeakTraceReference.ReferenceType
        abstract val name: String
        /**
         * Unlike ObjectNode.holder, this holder is a plain string.
         */
        abstract val holder: String

        class ReferenceNodeWithoutHeapObject(
            override val id: Long,
            override val parent: HeapNode,
            override val referenceType: LeakTraceReference.ReferenceType,
            override val name: String,
            override val holder: String
        ) : ReferenceNode()

        class ReferenceNodeWithHeapObject(
            override val id: Long,
            override val parent: HeapNode,
            override val referenceType: LeakTraceReference.ReferenceType,
            override val name: String,
            override val heapObject: LibraryLeakEntry,
            override val holder: String
        ) : ReferenceNode(), HasHeapObject
    }

    /**
     * Lets callers read the LibraryLeakEntry from either node kind without matching each subclass.
     */
    interface HasHeapObject {
        val heapObject: LibraryLeakEntry
    }
}
