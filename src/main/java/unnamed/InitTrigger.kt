/*
 * A single shared trigger instance built on TriggerBase.
 */
package unnamed

object InitTrigger : TriggerBase()
