/*
 * The view-binding dialog base of the home panels, which BindingFragment2 is.
 */
package unnamed

typealias BaseViewBindingDialogFragment<VB> = BindingFragment2<VB>

