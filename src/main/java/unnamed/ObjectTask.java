/*
 * Package-private Tasks.Task specialized to Object results, with no added members.
 */
package unnamed;

class ObjectTask extends Tasks.Task<Object> {
}
