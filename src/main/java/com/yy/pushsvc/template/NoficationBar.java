/*
 * Look of the system notification bar, so the in-app banner matches it.
 */
package com.yy.pushsvc.template;

import android.content.Context;
import android.content.res.Configuration;

public class NoficationBar {
    /** True when the system shows dark bars (night mode). */
    public boolean isDarkNotificationBar(Context context) {
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return night == Configuration.UI_MODE_NIGHT_YES;
    }
}
