/*
 * The camera focus panel reads its beauty store from the beauty manager.
 */
package unnamed

typealias ManagerEnterFrame = BeautyManager
