/*
 * The loader base that AbstractLoader extends; it declares no members.
 */
package unnamed;

public abstract class LoaderBase {
}
