/*
 * Implements Listener without declaring any members of its own.
 */
package unnamed;

class NoOpCallback implements Listener {
}
