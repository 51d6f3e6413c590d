/*
 * Plain record for one task entry. toString prints all six fields in the form TaskData{id=1,
 * uid='u', ...}, with the string fields in single quotes and null strings printed as null.
 */
package unnamed;

public final class TaskData {
    public long id;
    public String uid;
    public String appId;
    public String infoName;
    public String content;
    public long time;

    @Override
    public final String toString() {
        return new StringBuilder()
                .append("TaskData{id=")
                .append(id).append(", uid='")
                .append(uid).append('\'')
                .append(", appId='")
                .append(appId).append('\'')
                .append(", infoName='")
                .append(infoName).append('\'')
                .append(", content='")
                .append(content).append('\'')
                .append(", time=").append(time)
                .append('}').toString();
    }
}
