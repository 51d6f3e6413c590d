package unnamed;

import android.view.View;
import android.widget.PopupWindow;

import com.yy.sec.yyprivacysdk.ui.PrivacyWebview;
import com.yy.udbauth.ui.WebAuthActivity;
import com.yy.yycampro.home.main.resourcelibrary.workspace.SizeEditableWidget;
import com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview.WidgetView;
import com.yy.yycampro.home.main.ui.startway.rtmp.RtmpQuickFileDialogFragment;
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.NewRtmpPlatformPickerDialog;
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.RtmpSelectionAdapter;
import com.yy.yycampro.login.main.TestAccountPickerDialog;
import com.yy.yycampro.login.main.VerifyCodeActivity;

import kotlin.jvm.functions.Function0;

/**
 * One click listener shared by many screens, where kind picks both the class that target is cast
 * to and the action taken. Kinds 0 and 4 and the default dismiss dialog fragments with state loss
 * allowed, and kind 8 dismisses a popup window. Kinds 1, 5 and 10 run an optional Function0 held
 * by the target. Kinds 3 and 9 pass the clicked view to the target's back handler, and kind 7
 * closes a verification screen with result 101. Kind 2 (media3 PlayerControlView's private
 * full-screen button handler) and kind 6 (the left-out StickerInputDialogFragment's keyboard) stay
 * out of the build.
 */
public final class ClickHandler implements View.OnClickListener {
	/**
	 * Must be an instance of the class that kind casts to, or the click throws ClassCastException.
	 */
	public final Object target;
	public final int kind;
	
	public ClickHandler(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}
	
	@Override
	public final void onClick(View view) {
		switch(kind) {
			case 0: ((NewRtmpPlatformPickerDialog)target).dismissAllowingStateLoss(); break;
			case 1: {
					int i = RtmpSelectionAdapter.ITEM_TYPE;
					Function0 onAddTileClick2 = ((RtmpSelectionAdapter)target).onAddTileClick;
					// The callback is optional, and a null field makes the click do nothing.
					if(onAddTileClick2 != null) {
						onAddTileClick2.invoke();
					}
				}
				break;
			case 3: ((PrivacyWebview)target).onBackClick(view); break;
			case 4: ((RtmpQuickFileDialogFragment)target).dismissAllowingStateLoss(); break;
			case 5: {
					Function0 function0 = ((SizeEditableWidget)target).onDeleteClick;
					if(function0 != null) {
						function0.invoke();
					}
				}
				break;
			case 7: {
					VerifyCodeActivity verifyCodeActivity = (VerifyCodeActivity)target;
					int i = VerifyCodeActivity.DEFAULT_INDEX;
					// Result 101 with no data is always set first, and finish follows only when
					// the screen is not already finishing.
					verifyCodeActivity.setResult(101, null);
					if(!verifyCodeActivity.isFinishing()) {
						verifyCodeActivity.finish();
					}
				}
				break;
			case 8: ((PopupWindow)target).dismiss(); break;
			case 9: ((WebAuthActivity)target).onBackButtonClick(view); break;
			case 10: {
					Function0 function0 = ((WidgetView)target).onDeleteClick;
					if(function0 != null) {
						function0.invoke();
					}
				}
				break;
			// Covers kind 11 and any other unmatched value.
			default: ((TestAccountPickerDialog)target).dismissAllowingStateLoss(); break;
		}
	}
}
