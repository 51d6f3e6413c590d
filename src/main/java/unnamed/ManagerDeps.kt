/*
 * The beauty history repository's dependencies (scope, config and store) come straight from the
 * beauty manager.
 */
package unnamed

typealias ManagerDeps = BeautyManager
