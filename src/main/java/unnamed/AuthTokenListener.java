/*
 * Base TokenListener whose createTime holds the wall-clock milliseconds at construction.
 */
package unnamed;

import com.cmic.sso.sdk.auth.TokenListener;

public abstract class AuthTokenListener implements TokenListener {

    public final long createTime;

    public AuthTokenListener() {
        createTime = System.currentTimeMillis();
    }


}
