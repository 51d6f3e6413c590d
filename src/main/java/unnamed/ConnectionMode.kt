/*
 * Two singleton connection modes whose toString gives OuterNew or InnerNew; because the interface
 * is sealed, a when over them needs no else branch.
 */
package unnamed

sealed interface ConnectionMode {
    /**
     * The outer [ConnectionMode].
     */
    object Outer : ConnectionMode {
        override fun toString(): String = "OuterNew"
    }

    /**
     * The inner [ConnectionMode].
     */
    object Inner : ConnectionMode {
        override fun toString(): String = "InnerNew"
    }
}
