/*
 * Lazily created singleton that loads an SDK configuration, registers app id and key pairs for
 * "cm", "ct" and "cu" through RequestTarget2.setAppInfo, and persists settings in PrefsStore.
 * refreshConfig reuses the cached per-channel blocks through applyCachedConfig while they are
 * fresh. Otherwise it fetches, parses and stores a new configuration and records its lifetime and
 * save time, which applyCachedConfig later compares. saveRetryCodes stores the retry-code lists
 * parsed during a refresh.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class SsoConfigManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built manager to
     * other threads.
     */
    public static volatile SsoConfigManager instance;
    public Context context;

    /**
     * Only the first caller's context is stored; contexts passed on later calls are ignored.
     */
    public static SsoConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SsoConfigManager.class) {
                if (instance == null) {
                    SsoConfigManager manager = new SsoConfigManager();
                    manager.context = context;
                    instance = manager;
                }
            }
        }
        return instance;
    }

    /**
     * Runs under the instance lock, so concurrent refreshes are serialised. It returns true when
     * cached or fetched settings were applied, and false when nothing could be fetched, the "1"
     * object is missing, or anything throws.
     */
    public final boolean refreshConfig(boolean z) {
        synchronized (this) {
            try {
                // After a recent crash the cached config is skipped and a fresh one is fetched
                boolean recentCrash = false;
                if (z) {
                    // 432000000 ms is five days; a crash timestamp two days old counts as recent,
                    // while a missing one reads as 0 and never does.
                    if (System.currentTimeMillis() - PrefsStore.getInstance(this.context).prefs.getLong("k_lt_crash_ts", 0L) < 432000000L) {
                        try {
                            // The log call is guarded so that a Throwable from
                            // CrashGuard.getMessage cannot abort the refresh.
                            Log.d("SSOSDK", CrashGuard.getMessage());
                        } catch (Throwable unused) {
                        }
                        recentCrash = true;
                    }
                }
                if (!recentCrash && applyCachedConfig()) {
                    return true;
                }
                ConfigFetcher configFetcher = new ConfigFetcher(this.context);
                String responseBody = configFetcher.fetch();
                // One fetch plus up to three retries gives at most four attempts, made back to
                // back with no delay, stopping at the first non-empty body.
                if (TextUtils.isEmpty(responseBody)) {
                    int i2 = 0;
                    while (true) {
                        if (i2 >= 3) {
                            break;
                        }
                        responseBody = configFetcher.fetch();
                        if (!TextUtils.isEmpty(responseBody)) {
                            break;
                        }
                        i2++;
                    }
                }
                if (TextUtils.isEmpty(responseBody)) {
                    return false;
                }
                // A malformed body throws here and ends in the catch, returning false.
                JSONObject jSONObject = new JSONObject(responseBody);
                // A missing "0" reads as -1; k_sdk_s is stored true for every value except 2.
                int optInt = jSONObject.optInt("0", -1);
                PrefsStore.getInstance(this.context).putBoolean("k_sdk_s", optInt != 2 ? true : false);
                // Codes 1 and 3 return true without applying anything else and without updating
                // ky_cfs_t, so applyCachedConfig keeps judging by the previous save time.
                if (optInt != 1 && optInt != 3) {
                    JSONObject optJSONObject = jSONObject.optJSONObject("1");
                    if (optJSONObject == null) {
                        return false;
                    }
                    // In each channel block the id and key are registered only when both are
                    // non-empty. Status 1 or 2 sets the channel flag while any other value leaves
                    // the old flag in place. The raw block is always saved for applyCachedConfig.
                    JSONObject optJSONObject2 = optJSONObject.optJSONObject("yd_config");
                    if (optJSONObject2 != null) {
                        String optString = optJSONObject2.optString("app_id");
                        String optString2 = optJSONObject2.optString("app_key");
                        if (!TextUtils.isEmpty(optString) && !TextUtils.isEmpty(optString2)) {
                            RequestTarget2.setAppInfo("cm", optString, optString2);
                        }
                        int optInt2 = optJSONObject2.optInt("status", -1);
                        if (optInt2 == 1) {
                            PrefsStore.getInstance(this.context).putBoolean("k_sdk_cm_s", true);
                        } else if (optInt2 == 2) {
                            PrefsStore.getInstance(this.context).putBoolean("k_sdk_cm_s", false);
                        }
                        PrefsStore.getInstance(this.context).putString("ky_n_ydc", optJSONObject2.toString());
                    }
                    JSONObject optJSONObject3 = optJSONObject.optJSONObject("dx_config");
                    if (optJSONObject3 != null) {
                        String optString3 = optJSONObject3.optString("app_id");
                        String optString4 = optJSONObject3.optString("app_key");
                        if (!TextUtils.isEmpty(optString3) && !TextUtils.isEmpty(optString4)) {
                            RequestTarget2.setAppInfo("ct", optString3, optString4);
                        }
                        int optInt3 = optJSONObject3.optInt("status", -1);
                        if (optInt3 == 1) {
                            PrefsStore.getInstance(this.context).putBoolean("k_sdk_ct_s", true);
                        } else if (optInt3 == 2) {
                            PrefsStore.getInstance(this.context).putBoolean("k_sdk_ct_s", false);
                        }
                        PrefsStore.getInstance(this.context).putString("ky_n_dxc", optJSONObject3.toString());
                    }
                    JSONObject optJSONObject4 = optJSONObject.optJSONObject("lt_config");
                    if (optJSONObject4 != null) {
                        String optString5 = optJSONObject4.optString("app_id");
                        String optString6 = optJSONObject4.optString("app_key");
                        if (!TextUtils.isEmpty(optString5) && !TextUtils.isEmpty(optString6)) {
                            RequestTarget2.setAppInfo("cu", optString5, optString6);
                        }
                        int optInt4 = optJSONObject4.optInt("status", -1);
                        if (optInt4 == 1) {
                            PrefsStore.getInstance(this.context).putBoolean("k_sdk_cu_s", true);
                        } else if (optInt4 == 2) {
                            PrefsStore.getInstance(this.context).putBoolean("k_sdk_cu_s", false);
                        }
                        PrefsStore.getInstance(this.context).putString("ky_n_ltc", optJSONObject4.toString());
                    }
                    JSONObject optJSONObject5 = optJSONObject.optJSONObject("auto_config");
                    if (optJSONObject5 != null) {
                        // Both values must be non-empty; they are kept in static fields and
                        // persisted joined by "_", so "abc" and "xyz" become "abc_xyz".
                        String optString7 = optJSONObject5.optString("app_key", "");
                        String optString8 = optJSONObject5.optString("secret_key", "");
                        if (!TextUtils.isEmpty(optString7) && !TextUtils.isEmpty(optString8)) {
                            AppCredentials.appKey = optString7;
                            AppCredentials.secretKey = optString8;
                            PrefsStore store = PrefsStore.getInstance(this.context);
                            store.putString("k_sdk_a_s", optString7 + "_" + optString8);
                        }
                    }
                    String optString9 = optJSONObject.optString("encrypt_key", "");
                    PrefsStore keyStore = PrefsStore.getInstance(this.context);
                    // An empty encrypt_key leaves any previously stored key unchanged.
                    if (!TextUtils.isEmpty(optString9)) {
                        keyStore.putString("k_sdk_ra_k", optString9);
                    }
                    // a_setting is read from the top-level object, not from "1".
                    JSONObject optJSONObject6 = jSONObject.optJSONObject("a_setting");
                    if (optJSONObject6 != null) {
                        // Defaults differ per field: a missing "1" or "5" reads as enabled, while
                        // a missing "3" reads as disabled.
                        boolean equals = "1".equals(optJSONObject6.optString("1", "1"));
                        PrefsStore.getInstance(this.context).putBoolean("k_is_ig_env", equals);
                        int optInt5 = optJSONObject6.optInt("2");
                        PrefsStore c2 = PrefsStore.getInstance(this.context);
                        // optInt gives 0 when "2" is absent, so k_mask_num is only written for
                        // values of 5 and up and is committed straight through the editor.
                        if (optInt5 > 4) {
                            SharedPreferences.Editor editor = c2.editor;
                            editor.putInt("k_mask_num", optInt5);
                            editor.commit();
                        }
                        boolean equals2 = "1".equals(optJSONObject6.optString("3", "0"));
                        PrefsStore.getInstance(this.context).putBoolean("k_retry_switch", equals2);
                        saveRetryCodes(optJSONObject6.optJSONObject("4"));
                        PrefsStore.getInstance(this.context).putBoolean("k_crash_ck", "1".equals(optJSONObject6.optString("5", "1")));
                    }
                    // "3" is a lifetime in seconds, default 300, stored as milliseconds (300 →
                    // 300000, five minutes). Together with the save time written next it drives
                    // the freshness test in applyCachedConfig.
                    long optLong = jSONObject.optLong("3", 300L);
                    PrefsStore.getInstance(this.context).putLong("ky_cfo_t", optLong * 1000);
                    PrefsStore.getInstance(this.context).putLong("ky_cfs_t", System.currentTimeMillis());
                    return true;
                }
                return true;
            } catch (Throwable th) {
                return false;
            }
        }
    }

    /**
     * Returns false when the cache is older than ky_cfo_t or all three blocks are empty; on
     * success it only re-registers the channel id and key pairs. If the lifetime was never saved
     * it defaults to 86400000 ms (one day). A missing save time reads as 0, so the first run
     * always fetches.
     */
    public final boolean applyCachedConfig() {
        try {
            long j = PrefsStore.getInstance(this.context).prefs.getLong("ky_cfo_t", 86400000L);
            if (System.currentTimeMillis() - PrefsStore.getInstance(this.context).prefs.getLong("ky_cfs_t", 0L) > j) {
                return false;
            }
            String string = PrefsStore.getInstance(this.context).prefs.getString("ky_n_ydc", "");
            String string2 = PrefsStore.getInstance(this.context).prefs.getString("ky_n_dxc", "");
            String string3 = PrefsStore.getInstance(this.context).prefs.getString("ky_n_ltc", "");
            if (TextUtils.isEmpty(string) && TextUtils.isEmpty(string2) && TextUtils.isEmpty(string3)) {
                return false;
            }
            if (!TextUtils.isEmpty(string)) {
                JSONObject jSONObject = new JSONObject(string);
                // getString throws when a key is missing, which sends the "cm" and "ct" blocks to
                // the catch and returns false. The "cu" block uses optString and instead skips
                // registration.
                String string4 = jSONObject.getString("app_id");
                String string5 = jSONObject.getString("app_key");
                if (!TextUtils.isEmpty(string4) && !TextUtils.isEmpty(string5)) {
                    RequestTarget2.setAppInfo("cm", string4, string5);
                }
            }
            if (!TextUtils.isEmpty(string2)) {
                JSONObject jSONObject2 = new JSONObject(string2);
                String string6 = jSONObject2.getString("app_id");
                String string7 = jSONObject2.getString("app_key");
                if (!TextUtils.isEmpty(string6) && !TextUtils.isEmpty(string7)) {
                    RequestTarget2.setAppInfo("ct", string6, string7);
                }
            }
            if (!TextUtils.isEmpty(string3)) {
                JSONObject jSONObject3 = new JSONObject(string3);
                String optString = jSONObject3.optString("app_id");
                String optString2 = jSONObject3.optString("app_key");
                if (!TextUtils.isEmpty(optString) && !TextUtils.isEmpty(optString2)) {
                    RequestTarget2.setAppInfo("cu", optString, optString2);
                }
            }
            return true;
        } catch (Throwable unused) {
            return false;
        }
    }

    /**
     * A null object clears all three stored lists. Otherwise array "1" goes to cm, "2" to cu and
     * "3" to ct, each saved as JSON text when non-empty or as "" when absent or empty.
     */
    public final void saveRetryCodes(JSONObject jSONObject) {
        Context context = this.context;
        if (jSONObject != null) {
            JSONArray optJSONArray = jSONObject.optJSONArray("1");
            if (optJSONArray != null && optJSONArray.length() > 0) {
                PrefsStore.getInstance(context).saveString("k_retry_code_cm", optJSONArray.toString());
            } else {
                PrefsStore.getInstance(context).saveString("k_retry_code_cm", "");
            }
            JSONArray optJSONArray2 = jSONObject.optJSONArray("2");
            if (optJSONArray2 != null && optJSONArray2.length() > 0) {
                PrefsStore.getInstance(context).saveString("k_retry_code_cu", optJSONArray2.toString());
            } else {
                PrefsStore.getInstance(context).saveString("k_retry_code_cu", "");
            }
            JSONArray optJSONArray3 = jSONObject.optJSONArray("3");
            if (optJSONArray3 != null && optJSONArray3.length() > 0) {
                PrefsStore.getInstance(context).saveString("k_retry_code_ct", optJSONArray3.toString());
                return;
            } else {
                PrefsStore.getInstance(context).saveString("k_retry_code_ct", "");
                return;
            }
        }
        PrefsStore.getInstance(context).saveString("k_retry_code_cm", "");
        PrefsStore.getInstance(context).saveString("k_retry_code_cu", "");
        PrefsStore.getInstance(context).saveString("k_retry_code_ct", "");
    }
}
