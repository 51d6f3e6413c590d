/*
 * The contract that NoOpBase implements; it declares no members.
 */
package unnamed;

public interface Contract {
}
