/*
 * TODO-DESC
 */
package unnamed

interface VideoSessionCollectorHolder {
}
