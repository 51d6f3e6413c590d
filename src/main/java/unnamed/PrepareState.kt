/*
 * Whether the local default face effect has been unpacked and is ready to use.
 */
package unnamed

enum class PrepareState { Idle, Ready }
