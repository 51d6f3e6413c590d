/*
 * Builds a token from a stored seed, a mode code and a signature, caches it in preferences under
 * "xytk_m" and returns it. Static fields decide the mode: a positive tag overrides it, otherwise
 * state is used, refined by connectivity, and flag, loaded once from SettingsStore, shifts higher
 * states by 20. classifyError records the last network failure kind in errorTag, which becomes the
 * signature only for states 18 to 23. Failures fall back to fixed default strings instead of
 * throwing.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.sofire.jni.Asc;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

public class TokenGenerator {
   public static int state = 1;
   public static int tag = -1;
   public static String errorTag = "0A";
   public static int flag = -1;

   /**
    * Accepts only exactly two non-empty parts split on '|' and returns the first: "abc|def" gives
    * "abc", while "abc", "abc|", "|def" or "a|b|c" give the default.
    */
   public static String extractToken(String raw) {
      if (!TextUtils.isEmpty(raw)) {
         String[] arr = raw.split("\\|");
         if (arr != null && arr.length == 2 && !TextUtils.isEmpty(arr[0]) && !TextUtils.isEmpty(arr[1])) {
            return arr[0];
         }
      }

      return "74FF5DB5E615AA72E0B057EE43E3D5A23A";
   }

   /**
    * Checks run from most to least specific: the timeout types are InterruptedIOExceptions, and
    * those plus the host and route exceptions are IOExceptions, so an IOException test placed
    * earlier would take them all.
    */
   public static void classifyError(Throwable err) {
      if (err instanceof UnknownHostException) {
         errorTag = new String(new byte[]{65, 49});
      } else if (err instanceof ConnectTimeoutException) {
         errorTag = new String(new byte[]{51, 68});
      } else if (err instanceof SocketTimeoutException) {
         errorTag = new String(new byte[]{70, 55});
      } else if (err instanceof ConnectException) {
         errorTag = new String(new byte[]{52, 70});
      } else if (err instanceof NoRouteToHostException) {
         errorTag = new String(new byte[]{67, 51});
      } else if (err instanceof InterruptedIOException) {
         errorTag = new String(new byte[]{51, 70});
      } else if (err instanceof IOException) {
         errorTag = new String(new byte[]{68, 57});
      } else if (err instanceof SocketException) {
         errorTag = new String(new byte[]{54, 66});
      } else {
         errorTag = new String(new byte[]{67, 53});
      }

   }

   public static String buildToken(int mode, Context ctx) {
      try {
         if (ctx == null) {
            // ctx may still be null after this, which the later steps check.
            ctx = ContextHolder.appContext;
         }

         // The condition below assigns tag to mode, so a positive tag becomes the mode with
         // signature "0A" and leaves state untouched.
         String signature;
         // without an explicit mode the current state code is used
         if (mode <= 0 && (mode = tag) <= 0) {
            // State becomes 12 when a context exists but is offline and 13 when no application
            // context is set; otherwise the earlier state stays.
            if (ctx != null && !NetworkUtil.isConnected(ctx)) {
               state = 12;
            } else if (ContextHolder.appContext == null) {
               state = 13;
            }

            mode = state;
            if (18 <= mode && mode <= 23) {
               signature = errorTag;
            } else {
               signature = "0A";
            }

            // Read once, then cached in the static for later calls.
            if (flag == -1) {
               if (SettingsStore.getInstance(ctx).getInt(1) == 1) {
                  flag = 1;
               } else {
                  flag = 0;
               }
            }

            // State 12 with flag 1 gives mode 32; states 11 and below are never shifted.
            if (11 < state && flag == 1) {
               mode += 20;
            }
         } else {
            signature = "0A";
         }

         String seed;
         if (TextUtils.isEmpty("")) {
            if (ctx == null) {
               seed = "74FF5DB5E615AA72E0B057EE43E3D5A23A";
            } else {
               seed = extractToken(TokenStore.readRawToken(ctx));
            }
         } else {
            seed = extractToken("");
         }

         String token;
         try {
            // The signature gets "0A" appended, so the default "0A" is passed as "0A0A".
            token = (new Asc()).it(seed, mode, signature.concat("0A"));
            // The prefix shows which path ran: "1B5D" for an empty result, "C25D" for one shorter
            // than 44 characters, "A05D" when the call throws.
            if (TextUtils.isEmpty(token)) {
               token = "1B5D" + seed;
            } else if (token.length() < 44) {
               token = "C25D" + seed;
            }
         } catch (Throwable e) {
            token = "A05D" + seed;
         }

         // Cached only when a context exists; apply writes asynchronously.
         if (ctx != null) {
            SharedPreferences.Editor editor = PreferenceStore.getInstance(ctx).editor;
            editor.putString("xytk_m", token);
            editor.apply();
         }

         return token;
      } catch (Throwable e) {
         return "74FF5DB5E615AA72E0B057EE43E3D5A23A" + state;
      }
   }
}
