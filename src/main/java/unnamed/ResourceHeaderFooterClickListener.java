/*
 * Click listener that calls one of the adapter's listeners, chosen by the action code fixed at
 * construction.
 */
package unnamed;

import android.view.View;

public final class ResourceHeaderFooterClickListener implements View.OnClickListener {
    public final int action;
    public final ResourceAdapter owner;

    public ResourceHeaderFooterClickListener(ResourceAdapter resourceHolder, int i) {
        action = i;
        owner = resourceHolder;
    }

    @Override
    public final void onClick(View view) {
        int trackerId = action;
        ResourceAdapter resourceAdapter = owner;
        // Action 0 calls footerListener and 1 calls headerListener. Any other value also calls
        // headerListener.
        switch (trackerId) {
            case 0:
                resourceAdapter.getFooterListener().invoke();
                return;
            case 1:
                resourceAdapter.getHeaderListener().invoke();
                return;
            default:
                resourceAdapter.getHeaderListener().invoke();

        }
    }
}
