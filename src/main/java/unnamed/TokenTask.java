/*
 * On execution, requests a token for its id with the owner's op and extras; anything thrown is
 * caught and reported through reportResult for that id with the fixed values 3, 2009 and -1.
 */
package unnamed;

class TokenTask extends BackgroundTask {
    public final TokenClient owner;
    public final int id;

    public TokenTask(TokenClient owner, int id) {
        this.owner = owner;
        this.id = id;
    }

    @Override
    public final void execute() {
        BaseTokenClient client = this.owner;
        try {
            client.requestToken(this.id, client.op, client.extras);
        } catch (Throwable e) {
            int op = client.op;
            BaseTokenClient.reportResult(this.id, 3, 2009, op, -1, "cu on getToken unknown error.");
        }
    }
}
