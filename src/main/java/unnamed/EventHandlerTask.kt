/*
 * Installs a render's event handler on the thread it is posted to: setEventHandler posts it to
 * the render thread, and restoreInstanceState posts it again to the engine handler so a recreated
 * effect keeps the handler it had. A null handler removes it.
 */
package unnamed

class EventHandlerTask(
    private val owner: RenderEffectImpl,
    private val handler: RenderCallback?,
) : Runnable {

    constructor(handler: RenderCallback?, owner: RenderEffectImpl) : this(owner, handler)

    override fun run() {
        owner.eventHandler = handler
        Logs.info(owner.getLogTag(), "setEventHandler: $handler")
    }
}
