/*
 * Declares an open generic ViewModelProvider2 subtype, bound to an IComponent type parameter.
 */
package unnamed

import tv.athena.live.base.arch.IComponent

open class ComponentBase<T : IComponent> : ViewModelProvider2
