/*
 * An immutable pair of two characters, typed as a ParentAdapter of itself.
 */
package unnamed

public class CharPair(public val first: Char, public val second: Char) : ParentAdapter()
