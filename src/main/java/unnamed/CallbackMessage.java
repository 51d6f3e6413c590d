/*
 * Immutable holder for a status, sub-status, int operation code and string payload, with a text
 * form for logs.
 */
package unnamed;

public class CallbackMessage {
    public final int status;
    public final int subStatus;
    public final int op;
    public final String data;

    public CallbackMessage(int status, int subStatus, int op, String data) {
        this.status = status;
        this.subStatus = subStatus;
        this.op = op;
        this.data = data;
    }

    @Override
    public final String toString() {
        // op is printed in quotes like data, so op 1 appears as op='1'.
        return "CallBackMsg{status=" + this.status + ", subStatus=" + this.subStatus + ", op='" + this.op + '\'' + ", data='" + this.data + '\'' + '}';
    }
}
