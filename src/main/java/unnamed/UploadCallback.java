/*
 * okhttp Callback whose onFailure and onResponse both end in throw null, so every failure or
 * response raises NullPointerException.
 */
package unnamed;

import java.io.IOException;

class UploadCallback implements okhttp3.Callback {
  @Override
  public final void onFailure(Call call, IOException iOException) {
    throw null;
  }

  @Override
  public final void onResponse(Call call, okhttp3.t response) {
    response.g.a();
    UploadEntry pending = UploadRegistry.pending;
    throw null;
  }
}
