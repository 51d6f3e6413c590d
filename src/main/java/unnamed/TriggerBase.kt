/*
 * The supertype of the InitTrigger object; the first commit does not hold it. InitTrigger calls no
 * member of it, so it has none.
 */
package unnamed

open class TriggerBase
