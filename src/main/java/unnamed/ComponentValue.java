/*
 * The supertype that LocaleConstants names; the first commit does not hold it. LocaleConstants calls no member of it,
 * so it has none.
 */
package unnamed;

interface ComponentValue {
}
