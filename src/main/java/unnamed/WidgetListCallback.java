/*
 * Adapts three list actions to a Kotlin two-argument function, chosen by variant. Variant 0
 * selects an item. Variant 1 posts a status task to the workspace view. Any other variant moves an
 * item to a target index: it shifts the widget's layer in the workspace one step per index,
 * reports the new order to the resource library service, re-syncs the list and fixes the selected
 * position.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import com.yy.yycampro.baselib.api.home.resourcelibrary.IResourceLibraryService;
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem;
import com.yy.yycampro.home.main.resourcelibrary.workspace.AllWidgetsPreviewFragment;
import com.yy.yycampro.home.main.resourcelibrary.workspace.WorkspaceView;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;

/** Callbacks of the widget list: selecting, posting to the workspace and reordering items. */
public final class WidgetListCallback implements Function2 {
    /**
     * Argument order depends on the variant: 0 and 1 take (position, item); the reorder variant
     * takes (item, targetIndex).
     */
    public final int variant;
    public final AllWidgetsPreviewFragment fragment;

    public WidgetListCallback(AllWidgetsPreviewFragment allWidgetsPreviewFragment, int i) {
        this.variant = i;
        this.fragment = allWidgetsPreviewFragment;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        int variant = this.variant;
        AllWidgetsPreviewFragment allWidgetsPreviewFragment = this.fragment;
        switch (variant) {
            case 0: {
                int position = (Integer) obj;
                ResourceItem item = (ResourceItem) obj2;
                allWidgetsPreviewFragment.selectItem(position, item);
                return Unit.INSTANCE;
            }
            case 1: {
                int position = (Integer) obj;
                ResourceItem item = (ResourceItem) obj2;
                WorkspaceView workspaceView = AllWidgetsPreviewFragment.getWorkspaceView();
                if (workspaceView != null) {
                    // The work is queued on the view's message loop. When no workspace view
                    // exists, nothing is posted.
                    workspaceView.post(new WidgetVisibilityRunnable(workspaceView, item, allWidgetsPreviewFragment, position));
                }
                return Unit.INSTANCE;
            }
            default: {
                ResourceItem item = (ResourceItem) obj;
                int targetIndex = (Integer) obj2;
                List<ResourceItem> list = allWidgetsPreviewFragment.items;
                Integer currentIndex = list.indexOf(item);
                // indexOf gives -1 for an item not in the list; turning that into null makes the
                // whole reorder a no-op.
                if (currentIndex.intValue() < 0) {
                    currentIndex = null;
                }
                if (currentIndex != null) {
                    int fromIndex = currentIndex.intValue();
                    WorkspaceView workspaceView = AllWidgetsPreviewFragment.getWorkspaceView();
                    // The widget moves one layer per index of distance. Moving from 1 to 4 calls
                    // bringWidgetForward three times, moving from 4 to 1 calls sendWidgetBackward
                    // three times, and equal indexes move nothing.
                    if (targetIndex > fromIndex) {
                        int steps = targetIndex - fromIndex;
                        for (int step = 0; step < steps; step++) {
                            if (workspaceView != null) {
                                workspaceView.bringWidgetForward(item);
                            }
                        }
                    } else if (targetIndex < fromIndex) {
                        int steps = fromIndex - targetIndex;
                        for (int step = 0; step < steps; step++) {
                            if (workspaceView != null) {
                                workspaceView.sendWidgetBackward(item);
                            }
                        }
                    }
                    IResourceLibraryService iResourceLibraryService = allWidgetsPreviewFragment.resourceLibraryService;
                    if (iResourceLibraryService != null) {
                        // The service is given the index counted from the end, using the target
                        // position. With 5 items and targetIndex 1, it receives 5 - 1 - 1 = 3.
                        iResourceLibraryService.reorderUseItem(AllWidgetsPreviewFragment.resourceTypeOf(item), item.getId(), (list.size() - 1) - targetIndex);
                    }
                    allWidgetsPreviewFragment.syncItemOrder();
                    // After the sync, the selected item may sit at a new index. Only when it is
                    // found and has moved is selectedPosition updated and that row redrawn.
                    int indexOf = CollectionsKt.indexOf(list, allWidgetsPreviewFragment.selectedItem);
                    if (indexOf >= 0 && indexOf != allWidgetsPreviewFragment.selectedPosition) {
                        allWidgetsPreviewFragment.selectedPosition = indexOf;
                        RecyclerView.Adapter<?> adapter = allWidgetsPreviewFragment.adapter;
                        if (adapter != null) {
                            adapter.notifyItemChanged(indexOf);
                        }
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
