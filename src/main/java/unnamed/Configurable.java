/*
 * The type that BaseConfig2 implements; it declares no members.
 */
package unnamed;

public interface Configurable {
}
