/*
 * Takes HTTP responses from CallbackHandlerBase and processes them either on the calling thread or
 * through a posted message. A response without a Content-Type header is reported as an
 * HttpErrorException that carries the status code.
 */
package unnamed;

import com.baidu.pass.http.HttpErrorException;

import java.util.HashMap;

public class HttpCallbackHandler extends CallbackHandlerBase implements Signable {
    @Override
    public final void handleResponse(int statusCode, HashMap headers, byte[] responseBody) {
        if (headers != null && headers.get("Content-Type") != null) {
            String contentType = (String) headers.get("Content-Type");
            throw null;
        }
        postResult(new HttpErrorException(statusCode, "None or more than one Content-Type Header found!"), null);
    }

    @Override
    public final void dispatchResponse(int statusCode, HashMap responseHeaders, byte[] data) {
        // With the child-thread flag set, the response is handled right here. Otherwise the
        // status, headers and body are packed into message 0 as an Object array.
        if (executCallbackInChildThread) {
            handleResponse(statusCode, responseHeaders, data);
            return;
        }
        sendMessage(obtainMessage(0, new Object[]{Integer.valueOf(statusCode), responseHeaders, data}));
    }

    protected HttpCallbackHandler() {
        super(null, false);
    }
}
