/*
 * The callback type that VersionGatedHandler implements; it declares no members.
 */
package unnamed;

interface CompatCallback {
}
