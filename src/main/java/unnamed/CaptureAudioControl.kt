/*
 * TODO-DESC
 */
package unnamed

interface CaptureAudioControl {
}
