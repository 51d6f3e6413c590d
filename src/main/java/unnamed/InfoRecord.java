/*
 * Holds six string fields and writes them as JSON under numeric keys; equality and hashing use
 * only alias, tag and name.
 */
package unnamed;

import org.json.JSONObject;

public class InfoRecord {

    public String code;
    public String title;
    public String alias;
    public String tag;
    public String name;
    public String extra;

    /**
     * Keys "0" to "5" follow the order code, title, alias, tag, name, extra, and JSONObject.put
     * drops null fields; a null info throws inside the try and is caught, so the result is then
     * "{}".
     */
    public static String toJson(InfoRecord info){
        JSONObject json = new JSONObject();
        try {
            json.put("0",info.code);
            json.put("1",info.title);
            json.put("2",info.alias);
            json.put("3",info.tag);
            json.put("4",info.name);
            json.put("5",info.extra);
        } catch (Throwable th) {
            // A failure while building the JSON leaves the fields put so far.
        }
        return json.toString();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (InfoRecord.class != obj.getClass())
            return false;
        InfoRecord other = (InfoRecord) obj;
        if (alias == null) {
            if (other.alias != null)
                return false;
        } else if (!alias.equals(other.alias))
            return false;
        if (tag == null) {
            if (other.tag != null)
                return false;
        } else if (!tag.equals(other.tag))
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses the same three fields as equals, with a null field adding 0, so equal records
        // always share a hash code.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((alias == null) ? 0 : alias.hashCode());
        result = prime * result + ((tag == null) ? 0 : tag.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

}
