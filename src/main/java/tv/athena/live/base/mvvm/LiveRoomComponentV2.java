/*
 * Base for components that have no view: onCreateView is final and returns null, so
 * MvvmComponent.init skips initView and bindView.
 */
package tv.athena.live.base.mvvm;

import androidx.annotation.Keep;

import tv.athena.live.base.arch.IComponentApi;

import unnamed.ComponentBase;
import unnamed.ComponentView;

@Keep
public abstract class LiveRoomComponentV2<API extends IComponentApi, VM extends ComponentBase> extends
        LiveRoomComponent<API, ComponentView, VM> {
    @Override
    public final ComponentView onCreateView() {
        return null;
    }
}
