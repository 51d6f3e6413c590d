/*
 * Plain data holder for one split record entry, with a type code, id, name and value, printable
 * through toString.
 */
package unnamed;

public class SplitRecordItem {
    public  int type;
    public  String id;
    public  String name;
    public  String value;

    @Override
    public String toString() {
        return "SplitRecordItem{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
