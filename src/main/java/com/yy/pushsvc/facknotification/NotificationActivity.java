/*
 * Shows a pushed message as a banner that slides down from the top of a full-screen activity, then
 * closes itself. onCreate reads the NotificationEntity passed by startMyself and builds its view
 * through ViewBuilder. It waits NOTIFICATION_SHOW_DELAY before animating the view in, then
 * schedules finish after the config's show time. A GestureDetector fed from dispatchTouchEvent
 * lets a left, right or up fling dismiss the banner once the same delay has passed, and every
 * finish plays the exit animation.
 */
package com.yy.pushsvc.facknotification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.yy.hiidostatis.defs.obj.Property;
import com.yy.pushsvc.PushMgr;
import com.yy.pushsvc.R;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.template.NoficationBar;
import com.yy.pushsvc.util.PushLog;
import com.yy.sec.yyprivacysdk.lib.DisplayHelper;

public class NotificationActivity extends Activity {
    private static final String TAG = "NotificationActivity";
    private static final String INTENT_ENTITY="INTENT_ENTITY";
    private NotificationEntity entity;
    private LinearLayout notification_view;
    private GestureDetector mDetector;
    /**
     * Captured once when the activity is constructed, so a later setFackConfig does not change the
     * show time of a banner already open.
     */
    private FakeNotificationConfig fackConfig = FackManager.getInstance().getFackConfig();
    /**
     * Set in onCreate and compared in onFling so that flings in the first 2000 ms are ignored.
     */
    private long createTime = 0;
    /**
     * Minimum travel in pixels along one axis for a fling to dismiss the banner.
     */
    private static final float FLIP_DISTANCE = 50;
    /**
     * Delay in milliseconds between onCreate and the slide-in; onFling uses the same 2000 ms
     * window.
     */
    private static final long NOTIFICATION_SHOW_DELAY = 2000;

    /**
     * A null entity starts nothing. The NEW_TASK flag lets this start the activity from a context
     * that is not an activity.
     */
    public static void startMyself(Context context, NotificationEntity entity) {

        if (entity ==  null)
            return;
        Intent intent = new Intent(context, NotificationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The entity travels as a Serializable extra, which is why NotificationEntity must stay
        // Serializable.
        intent.putExtra(INTENT_ENTITY,entity);
        context.startActivity(intent);
        PushLog.log(TAG, ",startActivity()");

    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // When the detector reports a handled fling the event is consumed. Otherwise it goes
            // through normal dispatch, so clicks still reach the banner view.
            if (mDetector != null)
            if (mDetector.onTouchEvent(ev))
                return true;
        }catch (Throwable e) {
            PushLog.log(TAG, ".erro= " + e);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default close transition with the banner's exit animation on every finish,
        // including the timed and fling-driven ones.
        overridePendingTransition(0, R.anim.notification_finish_exit);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            PushLog.log(TAG, ",onCreate()");
            createTime= System.currentTimeMillis();
            entity = (NotificationEntity) getIntent().getSerializableExtra(INTENT_ENTITY);
            hideNavigation();
            setStatusBarColor();
            setContentView(R.layout.notification_act);
            notification_view =(LinearLayout)findViewById(R.id.notification_view);
            // In landscape the banner is narrowed to getNotificationWidth instead of spanning the
            // long side.
            if (FackManager.getInstance().isLandscape(this)) {  //本机已经旋转

                LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) notification_view.getLayoutParams();
                linearParams.width =getNotificationWidth();
                notification_view.setLayoutParams(linearParams);
            }

            boolean isLight = new NoficationBar().isDarkNotificationBar(NotificationActivity.this);
            // A true result from isDarkNotificationBar gives a black background, and false gives
            // white.
            notification_view.setBackgroundColor(isLight ? Color.BLACK : Color.WHITE);
            final View view = ViewBuilder.getNotificationView(entity, notification_view, this);
            // With no view there is nothing to show, so the activity closes at once and no show
            // event is reported.
            if (view == null)
            {
                PushLog.log(TAG, ",view=null");
                finish();
            } else {
                notification_view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The delayed task may run after a fling or the view-null path has
                            // already closed the activity.
                            if (isFinishing() || notification_view == null) {
                                return;
                            }
                            // Slides the container in over 300 ms, starting one full height above
                            // its place.
                            topMoveToViewLocation(notification_view,300);
                            notification_view.addView(view);
                            // The auto-dismiss timer starts after the slide-in, so the activity
                            // lives roughly 2000 ms plus getShowTime() unless flung or tapped
                            // away.
                            notification_view.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing()) {
                                        finish();
                                    }
                                }
                            },fackConfig.getShowTime());
                            PushLog.log(TAG, ",showTime=" + fackConfig.getShowTime());
                        }catch (Throwable e){
                            PushLog.log(TAG, ".erro= " + e);
                        }
                    }
                }, NOTIFICATION_SHOW_DELAY);
                // Reported right away in onCreate, before the delayed slide-in has run.
                reportShow(entity.msgId,entity.pushId,entity.channelType);
            }
            initDetector();


        } catch (Throwable e) {
            // Any failure during setup closes the activity rather than leaving an empty
            // full-screen window.
            finish();
            PushLog.log(TAG, ",onCreate()," + "erro=" + e);
        }

    }

    private void reportShow(long msgId, String pushId, String channelType) {
        Property property = new Property();
        property.putString("msgid", String.valueOf(msgId));
        property.putString("pushid",String.valueOf(pushId));
        PushReporter.getInstance().reportNotificationEventToHiido(PushMgr.getInstace().getAccount(), "PushFackNotificationShow", channelType, property);
    }

    private void initDetector() {
        mDetector = new GestureDetector( this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Example: after 2000 ms, a fling from x=300 to x=200 travels 100 px left and
                // closes the banner. The checks run left, then right, then up. A downward fling
                // returns false, so the event is not consumed.
                if (System.currentTimeMillis() - createTime > 2000) {
                    if (e1.getX() - e2.getX() > FLIP_DISTANCE) {
                        //向左滑
                        PushLog.log(TAG, ",向左滑...");
                        finish();
                        return true;
                    }else if (e2.getX() - e1.getX() > FLIP_DISTANCE) {
                        //向右滑
                        PushLog.log(TAG, ",向右滑...");
                        finish();
                        return true;
                    }else if (e1.getY() - e2.getY() > FLIP_DISTANCE) {
                        //向上滑
                        PushLog.log(TAG, ",向上滑...");
                        finish();
                        return true;
                    }
                    //向下滑动手势不进行操作
                }
                return false;
            }
        });
    }

    private void setStatusBarColor() {
        Window window = getWindow();
        // Drawing system bar backgrounds lets setStatusBarColor take effect; clearing translucent
        // status lets the transparent color apply.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    private void hideNavigation() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Immersive hide-navigation keeps the navigation bar hidden while the banner is up.
        params.systemUiVisibility =   View.SYSTEM_UI_FLAG_IMMERSIVE |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().setAttributes(params);
    }

    private int getNotificationWidth ()
    {
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        DisplayHelper.getDefaultDisplay(wm).getMetrics(outMetrics);
        // In landscape the display height is the shorter side, so the banner keeps its portrait
        // width. For a 2340x1080 landscape display this returns 1080.
        if (FackManager.getInstance().isLandscape(this))
        {
            return outMetrics.heightPixels;
        }
        return outMetrics.widthPixels;
    }
    /**
     * 将视图从顶部滑入到其原位置
     *
     */
    public void topMoveToViewLocation(final View view,long time) {
        view.setVisibility(View.VISIBLE);
        // Y moves from -1.0 to 0.0 of the view's own height, from just above its place down into
        // it, while X stays fixed.
        Animation topAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        topAnimation.setDuration(time);
        // Clearing first drops any animation still attached to the view before the new one is set.
        view.clearAnimation();
        view.setAnimation(topAnimation);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PushLog.log(TAG, ",onDestroy");
    }

}
