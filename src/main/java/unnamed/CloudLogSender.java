/*
 * Uploads one batched log payload to a remote collector over HTTP and decides whether to resubmit
 * it. run wraps the BatchState content in a JSON envelope, POSTs it to CloudLogUtil.serverUrl,
 * reads the first line of a gzip-encoded reply and parses a numeric code from it. An empty or
 * missing reply, or any code other than 1000, hands the same BatchState back to
 * CloudLogUtil.postLog while its counter is at most 3. This method only reads the counter and
 * never changes it.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

class CloudLogSender implements Runnable {
    /**
     * The batch being sent: its content becomes the request body and its counter decides whether
     * it is resubmitted.
     */
    public final BatchState log;

    public CloudLogSender(BatchState log) {
        this.log = log;
    }

    public final void run() {
        JSONObject logGroup = new JSONObject();
        // A JSONException here is only printed, so the request still goes out with whatever keys
        // were added before the failure.
        try {
            logGroup.put("project", "example-log-project");
            logGroup.put("region", "cn-shenzhen");
            logGroup.put("logStore", "turnover");
            logGroup.put("content", this.log.content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String logJson = logGroup.toString();
        String url = CloudLogUtil.serverUrl;
        // Starts empty, so a network failure or a non-200 status falls through to the resubmit
        // branch below.
        String logUploadBodyRsp = "";
        GZIPInputStream gis = null;
        BufferedReader reader = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("referer", "https://www.app.example/index.html");
            connection.setRequestProperty("Accept-Encoding", "gzip");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("accept", "application/json");
            // The body is written only when the serialized JSON is non-empty. Content-Length
            // counts the bytes in the platform default charset, which are the same bytes written
            // below.
            if (logJson != null && !TextUtils.isEmpty(logJson)) {
                connection.setRequestProperty("Content-Length",
                        String.valueOf(logJson.getBytes().length));
                OutputStream os = connection.getOutputStream();
                try {
                    os.write(logJson.getBytes());
                    os.flush();
                } finally {
                    os.close();
                }
            }
            int responseCode = connection.getResponseCode();

            if (responseCode == 200) {
                // The stream is always read as gzip, so a reply that is not gzip-encoded throws
                // here and is caught below, leaving the response empty.
                gis = new GZIPInputStream(connection.getInputStream());
                reader = new BufferedReader(new InputStreamReader(gis, "UTF-8"));
                // Only the first line of the body is kept. readLine returns null on an empty body,
                // and the null check below treats that as no response.
                String line = reader.readLine();
                logUploadBodyRsp = line;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("revenue", "xxxxx > " + e.toString());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (gis != null) {
                try {
                    gis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        Log.d("CloudLogUtil", "sendLog res=" + logUploadBodyRsp);

        boolean isRetry;
        // For example, a reply of {"code":1000} ends here with no retry. A reply of {"code":500}
        // resubmits when the counter is 2 and drops the batch when it is 4.
        if (logUploadBodyRsp != null && !logUploadBodyRsp.isEmpty()) {
            try {
                JSONObject jsonObj = new JSONObject(logUploadBodyRsp);
                int code = jsonObj.getInt("code");
                Log.d("CloudLogUtil", "sendLog code=" + code);
                if (code != 1000) {
                    isRetry = this.log.counter.get() <= 3;
                    Log.d("CloudLogUtil", "sendLog->2 isRetry=" + isRetry + " retryCount=" + this.log.counter);
                    if (isRetry)
                        CloudLogUtil.postLog(this.log);
                }
            } catch (Exception ex) {
                // an unparsable response is ignored
            }
        }
        else {
            // Reached on an empty body, a non-200 status or an exception during the request.
            isRetry = this.log.counter.get() <= 3;
            Log.d("CloudLogUtil", "sendLog->1 isRetry=" + isRetry + " retryCount=" + this.log.counter);
            if (isRetry)
                CloudLogUtil.postLog(this.log);
        }
    }
}
