/*
 * TODO-DESC
 */
package unnamed

interface AsyncSnapshotProvider {
}
