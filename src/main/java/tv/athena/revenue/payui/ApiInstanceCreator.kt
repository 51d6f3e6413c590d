/*
 * Declares an empty class whose only member is an empty companion object.
 */
package tv.athena.revenue.payui

class ApiInstanceCreator {
    companion object
}
