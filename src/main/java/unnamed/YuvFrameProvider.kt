/*
 * TODO-DESC
 */
package unnamed

interface YuvFrameProvider {
}
