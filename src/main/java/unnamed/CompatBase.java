/*
 * The supertype that LegacyAdapter names; the first commit does not hold it. LegacyAdapter calls no member of it,
 * so it has none.
 */
package unnamed;

public class CompatBase {
}
