/*
 * Type of the view models that the MVVM components create and hold (BaseComponentViewModel and
 * its kind).
 */
package unnamed

interface IComponentViewModel
