/*
 * Returns an open ID read from a system content provider as the channel name, keeping it in
 * OpenIdManager's shared cache until its expiry. It first gets the current Application through
 * reflection on ActivityThread and checks support against it; only then does it use the cache or
 * query the provider. Failures end in null or in whatever value was already read, never in an
 * exception.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class FlymeOpenIdProvider implements ChannelNameProvider {
    @Override
    public final String getChannelName(Context context) {
        Cursor cursor = null;
        String openId = null;

        // A null context returns null without any lookup.
        if (context == null) {
            return null;
        }
        Context application = null;
        try {
            // Get the current Application via reflection
            if (ReflectionCache.currentApplicationMethod == null) {
                // The reflected method is looked up once and kept in ReflectionCache. If the
                // lookup or the call fails, the error is logged, application stays null and the
                // method returns null.
                ReflectionCache.currentApplicationMethod = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
                ReflectionCache.currentApplicationMethod.setAccessible(true);
            }
            application = (Context) ReflectionCache.currentApplicationMethod.invoke(null);
        } catch (Exception e) {
            Log.e("OpenIdHelper", "ActivityThread:currentApplication --> " + e.toString());
        }

        // Support is checked on the Application obtained by reflection, while the provider is
        // queried through the caller's application context.
        if (application != null ? OpenIdManager.getInstance().isSupported(application, false) : false) {
            OpenIdManager manager = OpenIdManager.getInstance();
            Context applicationContext = context.getApplicationContext();
            OpenIdCache openIdCache = manager.cache;
            // The cached value is used only while expireTime is in the future; an expiry equal to
            // the current time counts as expired.
            if (openIdCache.expireTime > System.currentTimeMillis()) {
                openId = openIdCache.value;
            } else if (manager.isSupported(applicationContext, true)) {
                Uri uri = Uri.parse("content://com.meizu.flyme.openidsdk/");
                try {
                    // The cache key is passed as the only selection argument to the provider.
                    cursor = applicationContext.getContentResolver().query(uri, null, null, new String[]{openIdCache.key}, null);
                    if (cursor != null) {
                        // The value and expiry are cached even when the result code is not 1000,
                        // and invalidate is then called on the manager.
                        OpenIdResult result = OpenIdManager.parseResult(cursor);
                        openId = result.value;
                        openIdCache.value = openId;
                        openIdCache.expireTime = result.expireTime;
                        if (result.code != 1000) {
                            manager.invalidate(applicationContext);
                            if (!manager.isSupported(applicationContext, false)) {
                                "not support, forceQuery isSupported: ".concat(String.valueOf(manager.isSupported(applicationContext, true)));
                            }
                        }
                    } else if (manager.isSupported(applicationContext, false)) {
                        "forceQuery isSupported : ".concat(String.valueOf(manager.isSupported(applicationContext, true)));
                    }
                } catch (Exception e) {
                    // Query errors are swallowed; openId keeps whatever was assigned before the
                    // failure, or null if nothing was.
                    e.getMessage();
                } finally {
                    // The cursor is closed on every path, including after an exception.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            return openId;
        }
        return null;
    }
}
