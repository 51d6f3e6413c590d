/*
 * Camera retry policy that hands every decision to RetryPolicy.DEFAULT with the given state.
 */
package unnamed;

import androidx.camera.core.RetryPolicy;

public final class DefaultRetryPolicy implements RetryPolicy {

    @Override
    public final RetryPolicy.RetryConfig onRetryDecisionRequested(RetryPolicy.ExecutionState state) {
        return RetryPolicy.DEFAULT.onRetryDecisionRequested(state);
    }

}
