/*
 * Base for components built from three parts that subclasses supply: a view model, an optional
 * view and an API object. init is the entry point: it stores the context and its manager, then
 * calls the three factory methods and sets up the view when one exists. The lifecycle hooks are
 * empty here, so subclasses override only the ones they need.
 */
package tv.athena.live.base.mvvm;

import androidx.annotation.Keep;
import androidx.collection.ArrayMap;

import tv.athena.live.base.arch.IComponent;
import tv.athena.live.base.arch.IComponentApi;

import unnamed.ComponentContext;
import unnamed.ComponentManager;
import unnamed.ComponentView;
import unnamed.IComponentContext;
import unnamed.IComponentViewModel;

/**
 * An IComponent split into an Api, a ViewModel and an optional View,
 * all created when the component is initialized.
 */
@Keep
public abstract class MvvmComponent<API extends IComponentApi,
        V extends ComponentView,
        VM extends IComponentViewModel> implements IComponent {

    /**
     * Stays null until init has run; getApi returns it as is.
     */
    private API mApi;

    protected ComponentContext mComponentContext;
    protected ComponentManager mComponentManager;
    protected V mView;
    protected VM mViewModel;

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public API getApi() {
        return mApi;
    }

    public ComponentContext getComponentContext() {
        return mComponentContext;
    }

    public ComponentManager getComponentManager() {
        return mComponentManager;
    }

    public V getView() {
        return mView;
    }

    public VM getViewModel() {
        return mViewModel;
    }

    public abstract VM onCreateViewModel();

    /**
     * Create the View of this component, or null if it has none.
     */
    public abstract V onCreateView();

    @Override
    public void init(IComponentContext componentContext, ArrayMap arrayOfProps) {
        // The cast needs the concrete ComponentContext; any other IComponentContext implementation
        // throws ClassCastException here.
        mComponentContext = (ComponentContext) componentContext;
        mComponentManager = mComponentContext.componentManager;

        // The view model is made first and the view second, so onCreateView can already read
        // mViewModel; onCreateApi runs last and can use both.
        mViewModel = onCreateViewModel();
        mView = onCreateView();
        mApi = onCreateApi();

        // A null view skips setup entirely; otherwise initView always runs before bindView.
        if (mView != null) {
            mView.initView();
            mView.bindView();
        }
    }

    /**
     * Provide the API instance of this component.
     */
    public abstract API onCreateApi();
}
