/*
 * The view side of a live-room component (components without a view return none). The component
 * calls initView and then bindView once its view model exists.
 */
package unnamed

interface ComponentView {
    fun initView()

    fun bindView()
}
