package unnamed;

import java.util.ArrayList;

public class ItemGroup {
    public final String title;
    public final int count;
    public final ArrayList items;

    public ItemGroup(String groupTitle, int count, ArrayList items) {
        this.title = groupTitle;
        this.count = count;
        this.items = items;
    }
}
