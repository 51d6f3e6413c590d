/*
 * Notification templates of the push SDK; init keeps the application context they are built
 * with.
 */
package com.yy.pushsvc.template;

import android.content.Context;

public class TemplateManager {
    private static final TemplateManager INSTANCE = new TemplateManager();
    private Context mContext;

    public static TemplateManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }
}
