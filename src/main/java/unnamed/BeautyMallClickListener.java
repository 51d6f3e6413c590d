/*
 * Handles clicks for a beauty mall fragment; position 0 runs the close path and any other value
 * runs the done path. Both paths log the click and read selectedOvoMallItem from the fragment's
 * view model. If an item is selected, they show a two-button confirmation dialog through the
 * parent fragment manager; otherwise they dismiss the fragment directly. The two paths build the
 * same dialog but pass swapped indexes to BeautyMallDialogAction and ClickActionLauncher: 1 and 0
 * for close, 0 and 1 for done.
 */
package unnamed;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.yy.yycampro.home.main.beauty.ovomall.ClickActionLauncher;
import com.yy.yycampro.home.main.beauty.ovomall.OvoBeautyMallFragment;
import com.yy.yycampro.home.main.beauty.ovomall.OvoBeautyMallViewModel;

import tv.athena.klog.api.KLog;

public final class BeautyMallClickListener implements View.OnClickListener {
   public final int position;
   public final OvoBeautyMallFragment fragment;

   public BeautyMallClickListener(OvoBeautyMallFragment fragment, int position) {
      this.position = position;
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View it) {
      OvoBeautyMallFragment fragment = this.fragment;
      switch (this.position) {
      case 0: {
         String tag = fragment.getTAG();
         KLog.i(tag, "close beauty mall fragment");
         OvoBeautyMallViewModel model = fragment.getBeautyViewModel();
         KLog.i("OvoBeautyMallViewModel", "hasChangeBeautyData " + model.selectedOvoMallItem);
         // Changed beauty data is confirmed in a dialog before closing
         if (model.selectedOvoMallItem != null) {
            String title = fragment.getString(2131886085);
            String message = fragment.getString(2131886084);
            FragmentManager manager = fragment.getParentFragmentManager();
            // Each dialog callback receives the fragment and an index; the callback class decides
            // what that index does.
            DialogHelper.showTwoButtonDialog(manager, title, message, false, null, null,
                  new BeautyMallDialogAction(fragment, 1), new ClickActionLauncher(fragment, 0));
         } else {
            // dismissAllowingStateLoss lets the dismissal go ahead even after the fragment's state
            // has been saved.
            fragment.dismissAllowingStateLoss();
         }
         break;
      }
      default: {
         String tag = fragment.getTAG();
         KLog.i(tag, "btnDone clicked");
         OvoBeautyMallViewModel model = fragment.getBeautyViewModel();
         KLog.i("OvoBeautyMallViewModel", "hasChangeBeautyData " + model.selectedOvoMallItem);
         if (model.selectedOvoMallItem != null) {
            String title = fragment.getString(2131886085);
            String message = fragment.getString(2131886084);
            FragmentManager manager = fragment.getParentFragmentManager();
            DialogHelper.showTwoButtonDialog(manager, title, message, false, null, null,
                  new BeautyMallDialogAction(fragment, 0), new ClickActionLauncher(fragment, 1));
         } else {
            fragment.dismissAllowingStateLoss();
         }
      }
      }

   }
}
