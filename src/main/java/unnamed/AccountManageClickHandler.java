/*
 * Function1 click handler for a person screen, with kind choosing the action. Kind 0 clears a
 * stored settings-opened flag and opens the permission screen. Any other kind reports a click
 * statistics event and starts account management through the activity's result launcher.
 */
package unnamed;

import android.content.Intent;

import com.yy.yycampro.person.main.person.AccountManageActivity;
import com.yy.yycampro.person.main.person.PermissionManageActivity;
import com.yy.yycampro.person.main.person.PersonBaseActivity;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

public final class AccountManageClickHandler implements Function1 {
	public final int kind;
	public final PersonBaseActivity activity;

	public AccountManageClickHandler(PersonBaseActivity personBaseActivity, int i) {
		this.kind = i;
		this.activity = personBaseActivity;
	}

	@Override
	public final Object invoke(Object obj) {
		switch (this.kind) {
			case 0:
				CommonPrefs instance = CommonPrefs.getInstance();
				// When no preference store is available the flag is left unchanged, but the
				// permission screen still opens.
				if (instance != null) {
					instance.putBoolean("permission_manage_settings_opened", false);
				}
				PersonBaseActivity personActivity = this.activity;
				personActivity.startActivity(new Intent(personActivity, PermissionManageActivity.class));
				break;
			default:
				StatisticsReporter2.reportEvent("60143530", MapsKt.mapOf(TuplesKt.to("click_pstn", "1")));
				PersonBaseActivity personActivity2 = this.activity;
				// Uses activityLauncher rather than startActivity, so the activity can receive a
				// result back from account management.
				personActivity2.getActivityLauncher().launch(new Intent(personActivity2, AccountManageActivity.class));
				break;
		}
		// Always returns Unit, giving Kotlin callers the value Function1 requires.
		return Unit.INSTANCE;
	}
}
