/*
 * TODO-DESC
 */
package unnamed

interface VideoSessionFactory {
}
