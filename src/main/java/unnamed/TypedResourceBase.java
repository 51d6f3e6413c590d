/*
 * The typed resource base that BitmapResourceAdapter extends; it declares no members.
 */
package unnamed;

public abstract class TypedResourceBase<T> {
}
