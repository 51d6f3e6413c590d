/*
 * The platform-support type that Api17PlatformSupport implements; it declares no members.
 */
package unnamed;

public interface PlatformSupport {
}
