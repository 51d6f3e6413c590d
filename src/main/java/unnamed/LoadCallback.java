/*
 * Receives the outcome of a load: either the ready resource with its model, target and data
 * source, or the failure.
 */
package unnamed;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

public interface LoadCallback<R> {

  void onResourceReady(
      Object resource,
      Object model,
      Target target,
      DataSource dataSource);

  void onLoadFailed(GlideException e, Target target);
}
