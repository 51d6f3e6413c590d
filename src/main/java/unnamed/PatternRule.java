/*
 * The supertype that DigitPatternHolder names; the first commit does not hold it. DigitPatternHolder calls no member of it,
 * so it has none.
 */
package unnamed;

public interface PatternRule {
}
