/*
 * The supertype that EglCore names; the first commit does not hold it. EglCore calls no member of it,
 * so it has none.
 */
package unnamed;

public interface EglEnvironment {
}
