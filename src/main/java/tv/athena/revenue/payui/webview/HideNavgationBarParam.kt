/*
 * Declares an empty class with no fields, methods or constructor parameters.
 */
package tv.athena.revenue.payui.webview

class HideNavgationBarParam {
}
