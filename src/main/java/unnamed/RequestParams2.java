/*
 * A mutable holder for HTTP request settings, such as url, parameters, headers, priority, tag,
 * retry and timeout, plus signed data. It has only public fields and no logic.
 */
package unnamed;

import com.baidu.pass.http.ReqPriority;

import java.util.HashMap;
import java.util.List;

public class RequestParams2 implements Signable {

    public List paramList;

    public String paramString;

    public HashMap headers;

    public String url;

    public ReqPriority priority;

    public String tag;

    public boolean retryEnabled;

    public int retryCount;

    public int timeout;

    public SignedParams dialogData;

}
