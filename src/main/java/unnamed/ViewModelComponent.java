/*
 * Component base that ties its view model to its own lifetime: onCreate hands this component to
 * the view model and onDestroy clears it, both skipped when no view model is set. It reports init
 * priority 0, ignores the all-ready callback and prints as its concrete class's simple name.
 */
package unnamed;

import tv.athena.live.base.arch.IComponentApi;

public abstract class ViewModelComponent<API extends IComponentApi, InnerAPI extends EventDispatcher, VM extends BaseComponentViewModel> extends ComponentBinding<API, InnerAPI, VM> {

    public final void onCreate() {
        VM viewModel = this.viewModel;
        if (viewModel != null) {
            ((BaseComponentViewModel) viewModel).setComponent(this);
        }
    }

    public final void onAllComponentsReady() {
    }

    public final int getInitPriority() {
        return 0;
    }

    public final void onDestroy() {
        VM viewModel = this.viewModel;
        if (viewModel != null) {
            ((BaseComponentViewModel) viewModel).clearComponent();
        }
    }

    public String toString() {
        return getClass().getSimpleName();
    }
}
