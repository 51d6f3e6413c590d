/*
 * TODO-DESC
 */
package unnamed

interface PreviewStateSource {
}
