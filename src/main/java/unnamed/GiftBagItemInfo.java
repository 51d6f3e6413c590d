/*
 * Data holder for one gift bag item, with type, display names, product id, count and image URL,
 * printable through toString.
 */
package unnamed;

public class GiftBagItemInfo {
    public String type;
    public String typeName;
    public String name;
    public String pid;
    public String countDisplay;
    /**
     * Numeric count; countDisplay holds the text to show.
     */
    public int count;
    public String imgUrl;

    @Override
    public String toString() {
        return "GiftBagItemInfo " +
                "{typeName=" + typeName +
                ", countDisplay=" + countDisplay +
                ", type=" + type +
                ", name=" + name +
                ", pid=" + pid +
                ", count=" + count +
                ", imgUrl='" + imgUrl + '\'' +
                '}';
    }
}
