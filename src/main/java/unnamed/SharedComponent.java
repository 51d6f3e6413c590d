/*
 * The type of SharedHolder.instance; it declares no members.
 */
package unnamed;

public interface SharedComponent {
}
