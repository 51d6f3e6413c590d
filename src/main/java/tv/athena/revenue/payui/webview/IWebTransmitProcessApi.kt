/*
 * A pay web page that takes messages handed on from another page (its "webTransmit" bridge call);
 * WebTransmitProcessorCache keeps the current and previous ones. Declares no members.
 */
package tv.athena.revenue.payui.webview

interface IWebTransmitProcessApi
