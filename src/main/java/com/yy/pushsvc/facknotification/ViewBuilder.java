/*
 * Builds the banner's content: the notification's title over its text, added to the banner
 * view. No view without an entity.
 */
package com.yy.pushsvc.facknotification;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ViewBuilder {
    public static View getNotificationView(NotificationEntity entity, LinearLayout parent, Context context) {
        if (entity == null || parent == null) return null;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(entity.title);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        TextView desc = new TextView(context);
        desc.setText(entity.desc);
        content.addView(title);
        content.addView(desc);
        parent.addView(content);
        return content;
    }
}
