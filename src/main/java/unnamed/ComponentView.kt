/*
 * The view side of a live-room component (components without a view return none).
 */
package unnamed

interface ComponentView
