/*
 * Stands in for the network stack's (Cronet build's) host resolver delegate that the app hands to
 * its unix-socket HTTP server; no such server is loaded here, so nothing calls it.
 */
package org.chromium.net;

public interface ICronetHostResolverDelegate {
}
