/*
 * Single-argument callback bound to a ResourceLibrarySharedFragment. Id 0 treats its argument as a
 * ResourceItem and passes it to onItemClick. Any other id treats it as an Integer count and uses
 * it to set whether the binding's labelText is enabled and how opaque it is.
 */
package unnamed;

import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem;
import com.yy.yycampro.home.databinding.FragmentResourceLibrarySharedBinding;
import com.yy.yycampro.home.main.resourcelibrary.ResourceLibrarySharedFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class IntegerConsumer implements Function1 {
    public final int lambdaId;
    public final ResourceLibrarySharedFragment fragment;

    public IntegerConsumer(ResourceLibrarySharedFragment resourceLibrarySharedFragment, int i) {
        this.lambdaId = i;
        this.fragment = resourceLibrarySharedFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.lambdaId;
        ResourceLibrarySharedFragment resourceLibrarySharedFragment = this.fragment;
        switch (i) {
            case 0:
                ResourceItem resourceItem = (ResourceItem) obj;
                resourceLibrarySharedFragment.onItemClick(resourceItem);
                return Unit.INSTANCE;
            default:
                // Unboxing throws NullPointerException for a null argument, and a non-Integer
                // argument throws ClassCastException.
                int intValue = (Integer) obj;
                // Each use of the binding is null-checked, so nothing changes when getBinding
                // returns null; the binding is fetched again for the second property instead of
                // being reused.
                FragmentResourceLibrarySharedBinding fragmentResourceLibrarySharedBinding = resourceLibrarySharedFragment.getBinding();
                // Example: a count of 3 makes labelText fully opaque and enabled; 0 or any
                // negative count disables it and sets alpha to 0.4.
                if (intValue > 0) {
                    if (fragmentResourceLibrarySharedBinding != null) {
                        fragmentResourceLibrarySharedBinding.labelText.setAlpha(1.0f);
                    }
                    FragmentResourceLibrarySharedBinding fragmentResourceLibrarySharedBinding2 = resourceLibrarySharedFragment.getBinding();
                    if (fragmentResourceLibrarySharedBinding2 != null) {
                        fragmentResourceLibrarySharedBinding2.labelText.setEnabled(true);
                    }
                } else {
                    if (fragmentResourceLibrarySharedBinding != null) {
                        fragmentResourceLibrarySharedBinding.labelText.setEnabled(false);
                    }
                    FragmentResourceLibrarySharedBinding fragmentResourceLibrarySharedBinding3 = resourceLibrarySharedFragment.getBinding();
                    if (fragmentResourceLibrarySharedBinding3 != null) {
                        fragmentResourceLibrarySharedBinding3.labelText.setAlpha(0.4f);
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
