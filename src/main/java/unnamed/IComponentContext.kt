package unnamed

/**
 * The context a component is initialized with; the MVVM components take it as the concrete
 * ComponentContext with its component manager.
 */
interface IComponentContext
