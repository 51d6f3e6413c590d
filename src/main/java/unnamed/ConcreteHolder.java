/*
 * A HolderBase subclass that adds no members of its own.
 */
package unnamed;

public class ConcreteHolder
extends HolderBase
{
}
