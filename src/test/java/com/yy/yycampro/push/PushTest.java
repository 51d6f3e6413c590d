package com.yy.yycampro.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;

import com.yy.pushsvc.CommonHelper;
import com.yy.pushsvc.PushDBHelper;
import com.huawei.hms.push.RemoteMessage;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.yy.pushsvc.YYPushCallBackManager;
import com.yy.pushsvc.thirdparty.PushHuaweiPushReceiver;
import com.yy.pushsvc.thirdparty.PushXiaomiPushReceiver;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.yycampro.baselib.api.privacy.IPrivacyService;
import com.yy.yycampro.home.main.HomeActivity;
import com.yy.yycampro.home.main.SplashActivity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.AxisCenter;

/**
 * Push: registration through the push SDK (com.yy.pushsvc) on a Huawei phone, where the HMS
 * stand-in gives no token until HMS issues one to the app's HMS service; the token and a data
 * message then reach the app's push receiver. A tapped notification is handed by the SDK to the
 * service the app declares for its push app key (PushClickService), which opens the home screen
 * with the push payload. On a Xiaomi phone the SDK registers through the MiPush stand-in, which
 * gives no id; the id, a tap and a pass-through message reach the app through the app's Xiaomi
 * receiver.
 */
@RunWith(RobolectricTestRunner.class)
// The SDK starts once per JVM (PushMgr's static mInit) and stores its options in that test's
// preferences, which Robolectric empties for each later test: the Xiaomi test, which needs them,
// is named to run first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PushTest {

    @Test
    public void theTokenHmsIssuesAndADataMessageReachTheAppsPushReceiver() throws Exception {
        ShadowBuild.setManufacturer("HUAWEI");
        // the post-consent start-up starts the push SDK through the app's push service
        Application app = startApp();
        waitFor("the push SDK took no token callback from the app",
                () -> YYPushCallBackManager.getInstance().getPushTokenCallBack() != null);
        assertNull("the HMS stand-in gave a token", PushDBHelper.getInstance(app).getStrVal("HUAWEI"));

        // HMS issues the token to the app's HMS service
        PushHuaweiPushReceiver hms = Robolectric.buildService(PushHuaweiPushReceiver.class).create().get();
        hms.onNewToken("hms-token-1");
        waitFor("the app's push receiver got no token", () -> logged("PushReceiver",
                ".onTokenReceived got token in yypushtest : hms-token-1, type=HUAWEI, is third party token=true"));
        assertEquals("hms-token-1", PushDBHelper.getInstance(app).getStrVal("HUAWEI"));
        waitFor("the app's push service heard no token",
                () -> logged("PushServiceImpl", "Push 初始化成功, deviceToken: huawei:hms-token-1"));

        // a data message through HMS: the app's receiver takes it (it intercepts every message)
        hms.onMessageReceived(new RemoteMessage("{\"msgid\":77,\"pushid\":5,\"payload\":\"{\\\"title\\\":\\\"hi\\\"}\"}"));
        waitFor("the app's push receiver got no message", () -> logged("PushReceiver",
                ".onPushMsgIntercept msgID=77, payload={\"title\":\"hi\",\"pushid\":5,\"pushId\":5}, channelType:2"));
        waitFor("not recorded as arrived", () -> PushDBHelper.getInstance(app).isDuplicateMsg(77L));
        assertEquals(2L, msgState(app, 77L));
        // the same message again is dropped by the SDK
        ShadowLog.clear();
        hms.onMessageReceived(new RemoteMessage("{\"msgid\":77,\"pushid\":5,\"payload\":\"{}\"}"));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(ShadowLog.getLogsForTag("PushReceiver").isEmpty());
    }

    @Test
    public void aTappedNotificationOpensHomeWithThePayloadAndIsRecordedAsClicked() {
        Application app = startApp();
        String payload = "{\"pushid\":7,\"pushId\":7,\"url\":\"yycampro://home\"}";

        Intent click = clickIntent(app, 42L, payload);
        Robolectric.buildService(PushClickService.class, click).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull("the tap opened nothing", opened);
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(payload, opened.getStringExtra(PushNotificationService.EXTRA_PUSH_PAYLOAD));
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        assertEquals(flags, opened.getFlags() & flags);
        assertEquals("the message's state", 4L, msgState(app, 42L));
    }

    @Test
    public void aTapWithoutPayloadIsRecordedButOpensNothing() {
        Application app = startApp();

        Robolectric.buildService(PushClickService.class, clickIntent(app, 43L, null)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(4L, msgState(app, 43L));
    }

    @Test
    public void aFirstStartOnAXiaomiPhoneTakesTheTokenAClickAndAMessageThroughMiPush() throws Exception {
        ShadowBuild.setManufacturer("Xiaomi");
        Application app = startApp();
        waitFor("the push SDK took no token callback from the app",
                () -> YYPushCallBackManager.getInstance().getPushTokenCallBack() != null);
        // the SDK picks Xiaomi for the phone and registers through MiPushClient, which gives no id
        // (the SDK starts once per test JVM: this test runs first in the class)
        waitFor("the SDK registered no Xiaomi push", () -> ShadowLog.getLogsForTag("PushTokenStateCheck").stream()
                .anyMatch(l -> l.msg.startsWith("doStateCheck: {Xiaomi=true}")));
        assertNull("the Xiaomi stand-in gave an id", MiPushClient.getRegId(app));
        assertNull("the Xiaomi stand-in gave a token", PushDBHelper.getInstance(app).getStrVal("Xiaomi"));
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(
                new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName()), 0);
        assertEquals("one receiver takes Xiaomi's push", 1, receivers.size());
        assertEquals(PushXiaomiPushReceiver.class.getName(), receivers.get(0).activityInfo.name);

        // Xiaomi reports the registration to the app's Xiaomi receiver
        PushXiaomiPushReceiver mi = new PushXiaomiPushReceiver();
        mi.onReceiveRegisterResult(app, new MiPushCommandMessage("register",
                Collections.singletonList("mi-token-1"), 0, null));
        waitFor("the app's push receiver got no token", () -> logged("PushReceiver",
                ".onTokenReceived got token in yypushtest : mi-token-1, type=Xiaomi, is third party token=true"));
        assertEquals("mi-token-1", PushDBHelper.getInstance(app).getStrVal("Xiaomi"));
        waitFor("the app's push service heard no token",
                () -> logged("PushServiceImpl", "Push 初始化成功, deviceToken: xiaomi:mi-token-1"));

        // a tapped notification whose content comes wrapped: the unwrapped message reaches the app
        MiPushMessage tapped = new MiPushMessage();
        tapped.setContent("{\"bdpush\":{\"msgid\":88,\"pushid\":6,\"payload\":\"{\\\"title\\\":\\\"mi\\\"}\"}}");
        mi.onNotificationMessageClicked(app, tapped);
        // the app asked the SDK to hand taps to its click service (PushServiceImpl: setClickFromSvc)
        assertTrue("the SDK kept no click-from-service option", CommonHelper.getOptClickFromSvc(app));
        Intent click = shadowOf(app).getNextStartedService();
        assertNotNull("the tap was not handed to the app's click service", click);
        assertEquals(PushClickService.class.getName(), app.getPackageManager()
                .resolveService(click, 0).serviceInfo.name);
        Robolectric.buildService(PushClickService.class, click).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull("the tap opened nothing", opened);
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("{\"title\":\"mi\",\"pushid\":6,\"pushId\":6}",
                opened.getStringExtra(PushNotificationService.EXTRA_PUSH_PAYLOAD));
        assertEquals("the message's state", 4L, msgState(app, 88L));

        // a pass-through message reaches the app; one in the wrapped form is dropped
        MiPushMessage wrapped = new MiPushMessage();
        wrapped.setContent("{\"bdpush\":{\"msgid\":89,\"payload\":\"{}\"}}");
        mi.onReceivePassThroughMessage(app, wrapped);
        MiPushMessage plain = new MiPushMessage();
        plain.setContent("{\"msgid\":90,\"pushid\":6,\"payload\":\"{\\\"title\\\":\\\"hi\\\"}\"}");
        mi.onReceivePassThroughMessage(app, plain);
        waitFor("the app's push receiver got no message", () -> logged("PushReceiver",
                ".onPushMsgIntercept msgID=90, payload={\"title\":\"hi\",\"pushid\":6,\"pushId\":6}, channelType:1"));
        assertTrue(ShadowLog.getLogsForTag("PushReceiver").stream().noneMatch(l -> l.msg.contains("msgID=89")));
        assertTrue(PushDBHelper.getInstance(app).isDuplicateMsg(90L));
        assertFalse("the wrapped pass-through message was taken", PushDBHelper.getInstance(app).isDuplicateMsg(89L));
    }

    private static Application startApp() {
        Application app = RuntimeEnvironment.getApplication();
        AxisCenter.getService(IPrivacyService.class).setPrivacyAgree(true);
        // an agreed start: the splash runs the post-consent start-up and opens home
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent home = null;
        for (int i = 0; i < 300 && home == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            home = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the splash opened no home screen", home);
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        while (shadowOf(app).getNextStartedActivity() != null) {
            // only what the tap opens counts
        }
        return app;
    }

    /** The click as the push SDK sends it: the app's push action, message id, payload, channel. */
    private static Intent clickIntent(Application app, long msgId, String payload) {
        Intent click = new Intent(CommonHelper.getAppKeyStringByAppID(AppPackageUtil.getAppKey(app)))
                .setPackage(app.getPackageName())
                .putExtra("PushBroadcastType", "ClickedNotificationMsgID")
                .putExtra("MsgID", msgId)
                .putExtra("ChannelType", 1);
        if (payload != null) {
            click.putExtra("payload", payload.getBytes(StandardCharsets.UTF_8));
        }
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(click, 0);
        assertEquals("one service takes the app's push clicks", 1, services.size());
        assertEquals(PushClickService.class.getName(), services.get(0).serviceInfo.name);
        return click;
    }

    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (msg.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(what, done.getAsBoolean());
    }

    private static long msgState(Application app, long msgId) {
        try (Cursor c = PushDBHelper.getInstance(app).getReadableDatabase()
                .rawQuery("SELECT state FROM msg_state WHERE msgid = ?", new String[]{String.valueOf(msgId)})) {
            assertTrue("the message was not recorded", c.moveToFirst());
            return c.getLong(0);
        }
    }
}
