/*
 * Calls a named method on a content provider whose authority is built from the app's package name,
 * passing a Bundle. Returns the provider's reply, or null on any failure. The static block runs
 * CryptoUtil.prepare(16) once, when the class loads.
 */
package unnamed;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

public class ProviderCaller {
    static {
        CryptoUtil.prepare(16);
    }

    public static Bundle callProvider(Context context, String str, String str2, Bundle bundle) {
        Bundle bundle2 = null;
        try {
            context.getApplicationContext().getContentResolver();
            Uri parse = Uri.parse("content://" + context.getPackageName() + "." + str2 + ".ac.provider");
            ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
            ContentProviderClient contentProviderClient = null;
            try {
                // With an unstable client, the death of the provider's process surfaces as an
                // exception caught here instead of also ending this process.
                contentProviderClient = contentResolver.acquireUnstableContentProviderClient(parse);
                if (contentProviderClient == null) {
                    int i = Constants.logLevel;
                    return null;
                }
                bundle2 = contentProviderClient.call(str, null, bundle);
            } catch (Throwable th) {
                // On a failed call the client is closed here, because the close after the try is
                // never reached.
                int i = Constants.logLevel;
                if (contentProviderClient != null) {
                    contentProviderClient.close();
                }
                return null;
            }
            // A failing close also ends in null.
            contentProviderClient.close();
            return bundle2;
        } catch (Throwable th5) {
            int i3 = Constants.logLevel;
            return null;
        }
    }
}
