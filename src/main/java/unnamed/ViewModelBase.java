/*
 * The supertype that DefaultLoaderBase names; the first commit does not hold it. DefaultLoaderBase calls no member of it,
 * so it has none.
 */
package unnamed;

public class ViewModelBase {
}
