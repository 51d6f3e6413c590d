/*
 * Exits the app from an activity. Kind 0 finishes every activity in the task affinity and ends the
 * process. Any other kind first asks the IPersonService registered with AxisCenter, if there is
 * one, to openGoogle with the activity, then exits the same way.
 */
package unnamed;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.yy.yycampro.baselib.api.person.IPersonService;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ExitAppAction implements Function0 {
   public final int kind;
   public final FragmentActivity activity;

   public ExitAppAction(FragmentActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public Object invoke() {
      int kind = this.kind;
      Object result;
      IPersonService service;
      switch (kind) {
      case 0:
         FragmentActivity activity = this.activity;
         ActivityCompat.finishAffinity(activity);
         // System.exit does not return normally, so the Unit result is never actually delivered.
         System.exit(0);
         result = Unit.INSTANCE;
         break;
      default:
         service = (IPersonService) AxisCenter.instance.getService(IPersonService.class);
         if (service != null) {
            service.openGoogle(this.activity);
         }

         ActivityCompat.finishAffinity(this.activity);
         System.exit(0);
         result = Unit.INSTANCE;
      }

      return result;
   }
}
