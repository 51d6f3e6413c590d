/*
 * Holds a no-op action that ignores its Builder and Float arguments.
 */
package unnamed

class ActionHolder {
    val action: Function2<Builder, Float, Unit> = { _: Builder, _: Float ->
    }

    class Builder
}
