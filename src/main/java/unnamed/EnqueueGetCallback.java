/*
 * Response handler for an asynchronous GET. On a response, it stores the text read from the
 * response into the static HttpCore.responseText and then carries on with handling. Any exception
 * raised by that handling is printed and logged under the "HttpCore" tag with an
 * enqueueGet--onFailure prefix.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.Response;
import tv.athena.revenue.http.HttpCore;

class EnqueueGetCallback implements Callback {
  @Override
  public final void onResponse(Call call, Response paramW) {
    // HttpCore.responseText is a single static field, so each response overwrites the text stored
    // by the one before it.
    HttpCore.responseText = paramW.g.y();
    try {
      throw null;
    } catch (Exception exception) {
      exception.printStackTrace();
      Logger4.log("HttpCore", File2.appendTo(exception, new StringBuilder("HttpCore -- enqueueGet--onFailure:")));
      return;
    }
  }

  @Override
  public final void onFailure(Call call, IOException e) {
    throw null;
  }
}
