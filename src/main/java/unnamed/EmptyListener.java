/*
 * Implements EventCallback without overriding anything, so every callback keeps the interface's
 * own behavior.
 */
package unnamed;

class EmptyListener implements EventCallback {

}
