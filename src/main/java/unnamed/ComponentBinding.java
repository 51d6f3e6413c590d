/*
 * Binds a beauty component to the context it is created in: init keeps the context as the api
 * registry and its beauty manager, then builds the view model, the public api and the inner api
 * through the subclass's factory methods. The remaining lifecycle hooks do nothing here.
 */
package unnamed;

import androidx.collection.ArrayMap;

import tv.athena.live.base.arch.IComponent;
import tv.athena.live.base.arch.IComponentApi;

public abstract class ComponentBinding<API extends IComponentApi, InnerAPI extends EventDispatcher, VM extends BaseComponentViewModel>
        implements IComponent {

    public BeautyManager manager;
    protected ComponentManager apiRegistry;
    protected VM viewModel;
    private IComponentApi api;
    private EventDispatcher innerApi;

    public abstract IComponentViewModel createViewModel();

    public abstract IComponentApi createApi();

    public EventDispatcher createInnerApi() {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void init(IComponentContext componentContext, ArrayMap props) {
        apiRegistry = (ComponentManager) componentContext;
        manager = ((SynchronizedComponentContext) componentContext).getOwner();
        // The view model comes first, since the api objects are built around it.
        viewModel = (VM) createViewModel();
        api = createApi();
        innerApi = createInnerApi();
    }

    @Override
    public IComponentApi getApi() {
        return api;
    }

    public EventDispatcher getInnerApi() {
        return innerApi;
    }

    public VM getViewModel() {
        return viewModel;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }
}
