/*
 * TODO-DESC
 */
package unnamed

interface VideoOutputConfigurable {
}
