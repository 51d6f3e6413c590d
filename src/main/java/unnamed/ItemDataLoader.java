/*
 * DataLoader for ItemData that adds nothing beyond the interface.
 */
package unnamed;

public class ItemDataLoader implements DataLoader<ItemData> {
}
