/*
 * Declares an open generic IComponentViewModel subtype, bound to an IComponent type parameter.
 */
package unnamed

import tv.athena.live.base.arch.IComponent

open class ComponentBase<T : IComponent> : IComponentViewModel
