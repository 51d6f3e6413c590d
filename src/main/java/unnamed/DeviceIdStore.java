/*
 * Resolves one device id string and caches it in cachedDeviceId. getDeviceId tries, in order, the
 * encrypted id in IdPreferences, a Settings.System value and a file on external storage. It
 * generates "1|" plus an MD5 of a random UUID only when all three are empty. The chosen id is then
 * saved to preferences and, where IdConfig allows it and the permission check doesn't report
 * denial, to system settings. The reader helpers catch every Throwable and report failure as an
 * empty string or null, and TextUtils.isEmpty treats both the same.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.UUID;

public class DeviceIdStore {
    /**
     * Cached result of getDeviceId. An empty value means it is not resolved yet, so the next call
     * repeats the full lookup.
     */
    public static String cachedDeviceId = "";


    public static String getDeviceId(Context context) {
        if (TextUtils.isEmpty(cachedDeviceId)) {
            String iccid = "";
            boolean recordedDid = false;
            boolean recordedZid = false;
            boolean recordedSettings = false;
            String did;
            // Stored id first, then system settings, then external storage, else a new random id.
            String str = readStoredId(context);
            if (TextUtils.isEmpty(str)) {
                recordedZid = true;
                did = readSettingsId(context);
                if (TextUtils.isEmpty(did)) {
                    recordedSettings = true;
                    did = readExternalStorageId(context);
                    if (TextUtils.isEmpty(did)) {
                        // recordedDid marks that no earlier source had an id. The new id is "1|"
                        // followed by Md5Utils' hash of a fresh random UUID.
                        did = "1" + "|" + Md5Utils.md5OfString(UUID.randomUUID().toString());
                        recordedDid = true;
                    }
                }
            } else {
                did = str;
            }
            // The id is saved when the first preference read came back empty; when the id came
            // from preferences, the second read only repeats that check.
            if (recordedZid || TextUtils.isEmpty(readStoredId(context))) {
                IdPreferences.get(context).saveId(did);
            }
            // Both branches write to system settings only when that source had no id:
            // recordedSettings means it was read as empty, and the else branch reads it again
            // because the settings lookup was skipped when preferences already held the id.
            if (recordedSettings) {
                try {
                    if (!IdConfig.writeSettingsEnabled || !IdConfig.isAllowed(context)) {

                    } else if (context.checkPermission(" android.permission.WRITE_SETTINGS", Process.myPid(), Process.myUid()) == -1) {

                    } else {
                        Settings.System.putString(context.getContentResolver(), iccid, did);
                    }
                } catch (Throwable e) {
                    int i = Constants.logLevel;
                }
            } else if (TextUtils.isEmpty(readSettingsId(context))) {
                try {
                    if (!IdConfig.writeSettingsEnabled || !IdConfig.isAllowed(context)) {

                    } else if (context.checkPermission(" android.permission.WRITE_SETTINGS", Process.myPid(), Process.myUid()) == -1) {

                    } else {
                        Settings.System.putString(context.getContentResolver(), iccid, did);
                    }
                } catch (Throwable e) {
                    int i2 = Constants.logLevel;
                }
            }
            try {
                if (context.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", Process.myPid(), Process.myUid()) != 0) {

                } else if (recordedDid) {

                } else {
                    TextUtils.isEmpty(readExternalStorageId(context));
                }
            } catch (Throwable e) {
                int i3 = Constants.logLevel;
            }
            // The cache is set only here, so anything thrown earlier, for example by saveId,
            // leaves it empty and the next call repeats the lookup.
            cachedDeviceId = did;
        }
        return cachedDeviceId;
    }

    /**
     * Reads the whole file as text in 8192-char chunks using FileReader's default charset. Returns
     * null if opening or reading throws. The reader is closed on both the success and the failure
     * path, and a failing close is ignored.
     */
    public static String readFile(File file) {
        Reader reader;
        char[] cArr = new char[8192];
        try {
            reader = new FileReader(file);
            try {
                CharArrayWriter charArrayWriter2 = new CharArrayWriter();
                while (true) {
                    int read = reader.read(cArr);
                    // read returns -1 at end of file; a 0 also stops the loop.
                    if (read <= 0) {
                        break;
                    }
                    charArrayWriter2.write(cArr, 0, read);
                }
                String charArrayWriter22 = charArrayWriter2.toString();
                try {
                    reader.close();
                } catch (Throwable th) {
                    int i = Constants.logLevel;
                }
                return charArrayWriter22;
            } catch (Throwable e) {
                int i2 = Constants.logLevel;
                try {
                    reader.close();
                } catch (Throwable th3) {
                    int i3 = Constants.logLevel;
                }
                return null;
            }
        } catch (Throwable e) {
            int i4 = Constants.logLevel;
            return null;
        }
    }

    /**
     * Returns the id kept in IdPreferences, or "" when none is found or any step throws.
     */
    public static String readStoredId(Context context) {
        try {
            IdPreferences store = IdPreferences.get(context);
            String idEnc = store.prefs.getString("", "");
            String idPlain = "";
            if (!TextUtils.isEmpty(idEnc)) {
                try {
                    // The stored value is URL-safe Base64 without line wraps. It is decoded,
                    // decrypted with IdPreferences.cipherKey and read as UTF-8. If decoding or
                    // decryption fails, idPlain stays empty and the second preference read is
                    // tried.
                    byte[] cipherKeyBytes = Base64.decode(idEnc, Base64.URL_SAFE | Base64.NO_WRAP);
                    idPlain = new String(CryptoUtil.decrypt(IdPreferences.cipherKey, cipherKeyBytes), "UTF-8");
                } catch (Throwable ignored) {
                    int i = Constants.logLevel;
                }
            }
            if (!TextUtils.isEmpty(idPlain)) {
                return idPlain;
            }
            String fallbackId = store.prefs.getString("", "");
            if (!TextUtils.isEmpty(fallbackId)) {
                // A non-empty value from the second read is passed through saveId before it is
                // returned.
                store.saveId(fallbackId);
                return fallbackId;
            }
            return "";
        } catch (Throwable e) {
            int i2 = Constants.logLevel;
        }
        return "";
    }

    /**
     * Returns the contents of .zp/.icosc under the external storage directory only when the
     * context is non-null, IdConfig enables external reads and allows this context,
     * READ_EXTERNAL_STORAGE is granted and the file exists. Otherwise it returns "", and a failed
     * file read gives null from readFile.
     */
    public static String readExternalStorageId(Context context) {
        try {
            if (context != null) {
                if (IdConfig.readExternalEnabled && IdConfig.isAllowed(context)) {
                    boolean zok;
                    try {
                        // checkPermission returns 0 (PERMISSION_GRANTED) when the permission is
                        // held; a throw here counts as not granted.
                        zok = context.checkPermission("android.permission.READ_EXTERNAL_STORAGE", Process.myPid(), Process.myUid()) == 0;
                    } catch (Throwable e) {
                        zok = false;
                        int i = Constants.logLevel;
                    }
                    if (zok) {
                        File idFile = new File(Environment.getExternalStorageDirectory(), ".zp/.icosc");
                        if (idFile.exists()) {
                            return readFile(idFile);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            int i2 = Constants.logLevel;
        }
        return "";
    }

    /**
     * Returns the Settings.System value when reading is enabled and allowed, which is null if no
     * value exists. Returns "" when reading is off or not allowed, and null if the lookup throws.
     */
    public static String readSettingsId(Context context) {
        try {
            if (context != null && IdConfig.readSettingsEnabled && IdConfig.isAllowed(context)) {
                return Settings.System.getString(context.getContentResolver(), "");
            }
        } catch (Throwable e) {
            try {
                int i = Constants.logLevel;
                return null;
            } catch (Throwable th) {
                int i2 = Constants.logLevel;
            }
        }
        return "";
    }
}
