/*
 * The beauty panels' tip bubbles with an arrow at their anchor, which Tooltip shows.
 */
package unnamed

typealias ArrowBubblePopup = Tooltip
