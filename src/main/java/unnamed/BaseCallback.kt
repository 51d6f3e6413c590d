/*
 * A callback base that PlaceholderCallback implements; it declares no members.
 */
package unnamed

interface BaseCallback
