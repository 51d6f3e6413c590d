/*
 * Single-method callback that receives a Hydra.State value for each reported state change.
 */
package unnamed;

import com.hydra.Hydra;

public interface HydraStateListener {
    void onStateChanged(Hydra.State state);
}
