/*
 * AbstractTracer subclass that nests an inner AsyncTask subclass whose background step takes Void
 * parameters.
 */
package unnamed;

import android.os.AsyncTask;

import com.lightstep.tracer.shared.AbstractTracer;

public class AsyncTracerHost extends AbstractTracer {

  public class AsyncTracerWorker extends AsyncTask {

    @Override
    public final Object doInBackground(Object[] params) {
      Void[] voids = (Void[]) params;
      throw null;
    }
  }
}
