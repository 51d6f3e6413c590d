/*
 * The concrete context a live-room component is initialised with; it carries the room's
 * ComponentManager, which the component keeps for looking up its sibling components.
 */
package unnamed

class ComponentContext : IComponentContext {
    @JvmField
    var componentManager: ComponentManager? = null
}
