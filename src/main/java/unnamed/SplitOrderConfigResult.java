/*
 * Plain result holder for split order configuration; toString prints every field, in declaration
 * order, for logging.
 */
package unnamed;

import java.util.List;

public class SplitOrderConfigResult {

    public boolean needSplit;
    public String splitId;
    public String hintMsg;
    public String bottomGuideMsg;
    /**
     * Raw list with no fixed element type; toString prints it through the list's own toString.
     */
    public List splitRecordItemList;

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder("SplitOrderConfigResult{");
        sb.append("needSplit=").append(needSplit);
        sb.append(", splitId=").append(splitId);
        sb.append(", hintMsg=").append(hintMsg);
        sb.append(", bottomGuideMsg=").append(bottomGuideMsg);
        sb.append(", splitRecordItemList=").append(splitRecordItemList);
        sb.append('}');
        return sb.toString();
    }

}
