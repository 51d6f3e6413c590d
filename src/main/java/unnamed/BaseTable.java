/*
 * The table base that ReplacementTable extends; it declares no members.
 */
package unnamed;

public abstract class BaseTable {
}
