/*
 * Declares a singleton object with no members.
 */
package tv.athena.revenue.payui.utils

object PayWayIconUtil
