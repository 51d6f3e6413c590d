/*
 * Keeps report records in a local database and uploads them in batches. appendRecord wraps a
 * module array in a header and inserts it, and posts an ImmediateUploadTask once two records are
 * pending. scheduleUpload posts a PeriodicUploadTask at most once per configured gap.
 * uploadRecords picks records for the current network and caps daily traffic on network type 1. It
 * then hands the JSON array to submitEncrypted, and deletes the batch only after an accepted
 * reply. Limits, counters and timestamps all live in ReportPrefs.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Queues report records and uploads them in compressed, encrypted batches.
 */
public class RpReporter extends HttpReporterBase {

    public static volatile RpReporter instance;

    public Context context;

    public int pendingCount;

    public ReportHeaderBuilder infoProvider;

    public ReportUrlBuilder reporter;

    public RpReporter(Context context) {
        super(context);
    }

    /**
     * Double-checked locking on the volatile field builds one shared instance; only the first
     * caller's context is kept, and later contexts are ignored.
     */
    public static RpReporter getInstance(Context context) {
        if(RpReporter.instance == null) {
            synchronized(RpReporter.class) {
                if(RpReporter.instance == null) {
                    RpReporter rp = new RpReporter(context);
                    rp.pendingCount = 0;
                    rp.context = context;
                    ReportUrlBuilder urlBuilder;
                    synchronized(ReportUrlBuilder.class) {
                        urlBuilder = new ReportUrlBuilder();
                    }
                    rp.reporter = urlBuilder;
                    rp.infoProvider = new ReportHeaderBuilder();

                    RpReporter.instance = rp;
                }
            }
        }
        return RpReporter.instance;
    }


    /**
     * Returns true only when a batch was posted and accepted. Network type 2 sends without a
     * traffic cap, type 1 applies the daily cap, and any other type returns false at once. The
     * flag picks the query filter: "1" when set, "1,2" otherwise.
     */
    public static boolean uploadRecords(RpReporter rp, boolean seven) {
        boolean mobileNet = false;

        boolean result = false;
        Context context = rp.context;
        try {
            int net = NetworkUtils2.getNetworkType(context);
            if(net == 2) {
                mobileNet = false;
            }
            else {
                if(net != 1) {
                    return false;
                }
                mobileNet = true;
            }

            String value;
            if(seven) {
                value = String.valueOf(1);
            }
            else {
                value = "1,2";
            }

            ArrayList records;
            if(mobileNet) {
                records = ReportDatabase.getInstance(context).queryMobileRecords(value);
                String last = ReportPrefs.getInstance(context).prefs.getString("last_Rp_d", "");
                String today = NetworkUtils2.currentDayStamp();
                // reset the mobile data counter when the day changes
                if(!TextUtils.isEmpty(today) && !today.equals(last)) {
                    ReportPrefs.getInstance(context).putString("last_Rp_d", today);
                    ReportPrefs.getInstance(context).putLong("t_con_3g", 0L);
                }
            }
            else {
                records = ReportDatabase.getInstance(context).queryRecords(value);
            }

            if(records == null || records.size() == 0) {
                return false;
            }

            // Read after the day check, so a counter reset today starts the cap from zero.
            long conn = ReportPrefs.getInstance(context).prefs.getLong("t_con_3g", 0L);
            int recordSize = records.size();
            // The cap is one_d_3g_con megabytes, default 50, giving 50 * 1048576 = 52,428,800
            // characters of content per day.
            long limit = ReportPrefs.getInstance(context).prefs.getInt("one_d_3g_con", 50) * 1048576L;
            JSONArray array = new JSONArray();
            ArrayList<ReportRecord> uploaded = new ArrayList<>();

            ReportRecord r;
            for(int i = 0; i < recordSize; ++i) {
                r = (ReportRecord) records.get(i);
                if(r != null) {
                    String content = r.content;
                    if(mobileNet) {
                        long tmp = conn + content.length();
                        // The loop stops at the first record that would pass the cap, leaving
                        // later records for a later call. For example, conn 52,400,000 plus a
                        // 30,000-character record gives 52,430,000, which is over the default cap.
                        if(tmp > limit) {
                            break;
                        }

                        conn = content.length() + conn;
                    }
                    try {
                        array.put(new JSONObject(content));
                    }
                    catch(Throwable ignored) {
                    }
                    // A record whose content fails to parse is still listed, so it is deleted
                    // along with the batch on success.
                    uploaded.add(r);
                }
            }

            // Nothing parsed, or nothing within the cap, leaves the array empty, and nothing is
            // sent.
            if(array.length() == 0) {
                return false;
            }

            result = rp.submitEncrypted(array.toString());
            if(result) {
                ReportDatabase.getInstance(context).deleteRecords(uploaded);
                if(mobileNet) {
                    // The stored counter grows by the serialized array length, not by the content
                    // lengths summed in the loop.
                    long value2 = ReportPrefs.getInstance(context).prefs.getLong("t_con_3g", 0L) + ((long)array.toString().length());
                    ReportPrefs.getInstance(context).putLong("t_con_3g", value2);
                }
            }
        }
        catch(Throwable ignored) {
            result = false;
        }

        return result;
    }


    /**
     * Posts a PeriodicUploadTask carrying the current time only when all of these hold: rp_off_gap
     * hours have passed since rp_last_off_ti (default 3, so 10,800,000 ms), the network type is
     * not 0, reporting is enabled and a connection exists.
     */
    public final void scheduleUpload() {
        Context context = this.context;
        long last = ReportPrefs.getInstance(context).prefs.getLong("rp_last_off_ti", 0L);
        long interval = 3600000 * ((long)ReportPrefs.getInstance(context).prefs.getInt("rp_off_gap", 3));
        long now = System.currentTimeMillis();
        if(now - last < interval) {
            return;
        }

        else if(NetworkUtils2.getNetworkType(context) == 0) {
            return;
        }

        if(!ReportPrefs.getInstance(context).isReportEnabled()) {
            return;
        }

        if(NetworkUtils2.isConnected(context)) {
            BackgroundHandlerThread.getHandler().post(new PeriodicUploadTask(this, now));
        }
    }

    /**
     * Synchronized so the pending counter and the insert stay in step. An empty or unparseable
     * module string, or a header failure, stores nothing. When reporting is off or offline, the
     * count keeps growing, so the next append tries to post again.
     */
    public final synchronized void appendRecord(String singleModule, String jsonSection) {
        ReportRecord record;
        try {
            Context context = this.context;

            record = null;
            try {
                if(!TextUtils.isEmpty(singleModule)) {
                    JSONArray single = new JSONArray(singleModule);
                    JSONObject base = ReportHeaderBuilder.buildHeader(context, jsonSection);
                    base.put("module_section", single);
                    ReportRecord r2 = new ReportRecord();
                    r2.type = 2;
                    r2.content = base.toString();
                    r2.level = 1;
                    record = r2;
                }
            }
            catch(Throwable ignored) {
            }

            if(record == null) {
                return;
            }

            ++this.pendingCount;
            ReportDatabase.getInstance(this.context).insertRecord(record);
            if(this.pendingCount >= 2) {
                if(ReportPrefs.getInstance(this.context).isReportEnabled() && NetworkUtils2.isConnected(this.context)) {
                    this.pendingCount = 0;
                    BackgroundHandlerThread.getHandler().post(new ImmediateUploadTask(this));
                }
            }
        }
        catch(Throwable ignored) {
        }
    }


    /**
     * Gzips the UTF-8 JSON and encrypts it with a fresh key, then encrypts that key with bytes
     * derived from device info. The key is sent Base64 (default flags) and URL-encoded in the
     * query of path p/1/r, with the encrypted data as the body. Only a JSON reply whose response
     * field is 1 counts as success; empty input, a null payload, an empty reply or any exception
     * yields false.
     */
    public final boolean submitEncrypted(String jsonStr) {
        boolean ok = false;
        if(TextUtils.isEmpty(jsonStr)) {
            return false;
        }

        try {
            byte[] compressed = GzipUtils.compress(jsonStr.getBytes("utf-8"));
            EncryptedPayload reportParam = PayloadCipher.encrypt(PayloadCipher.generateKey(), compressed);
            if(reportParam == null) {
                return false;
            }

            byte[] keyBytes = DeviceIdCodec.encode(DeviceInfoUtils.getDeviceInfo(this.context)).getBytes();
            byte[] content = reportParam.key;
            byte[] data = null;
            if(keyBytes == null || keyBytes.length <= 0 || content == null || content.length <= 0) {

            }
            else {
                try {
                    data = Rc4Cipher.crypt(content, keyBytes);
                }
                catch(Throwable ignored) {
                }
            }

            String encoded = URLEncoder.encode(Base64.encodeToString(data, 0), "utf-8");
            String url = post(ReportUrlBuilder.buildUrl("p/1/r", encoded), reportParam.data);
            if(TextUtils.isEmpty(url)) {
                return false;
            }

            JSONObject obj = new JSONObject(url);
            if(obj.getInt("response") == 1) {
                ok = true;
            }
        }
        catch(Throwable ignored) {
        }

        return ok;
    }

}
