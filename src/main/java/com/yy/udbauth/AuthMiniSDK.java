/*
 * Fetches a binary code from a remote service and keeps it, with how long the fetch took, in
 * static fields that callers read through the getters. requestSdkCode drives the flow: it notifies
 * the registered callback of the start, has antiGetSdkCodeReq build a protobuf-nano request and
 * post it through postByUrlConn, stores the decoded code and the elapsed milliseconds, then
 * reports success or failure. init hands the request to the configured thread pool when
 * one is set and still running, otherwise to a new thread.
 */
package com.yy.udbauth;

import UDBAuthLoginTest.nano.AntiCodegetverify;

import android.util.Log;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;

import unnamed.LogUtils;

public class AuthMiniSDK {
    private static final String TAG = "AuthMiniSDK";

    /**
     * Fired from requestSdkCode on whichever thread runs it; start is followed by exactly one of
     * success or fail, unless an IOException escapes, in which case neither follows.
     */
    public interface ISdkCodeCallBack{
        void getSdkCodeStart();
        void getSdkCodeSuccess();
        void getSdkCodeFail();
    }

    private static final String UID_BizName = "moblogin_b_andr";
    private static final String riskUrl = "https://antispam-proxy.example";
    /**
     * Stays null until a fetch returns a body; a later failed fetch sets it back to null, since
     * requestSdkCode assigns the result unconditionally.
     */
    private static byte[] sdkCode = null;

    /**
     * Duration in milliseconds of the most recent completed fetch, not a timestamp; a fetch
     * started at 1000 and ended at 1250 stores 250.
     */
    private static long sdkCodeTime = 0;

    private static ISdkCodeCallBack sSdkCodeCallBack;
    private static ThreadPoolExecutor sThreadPoolExecutor;

    public static void runSdkCodeRequest(){
        requestSdkCode();
    }

    /**
     * Returns the code field of the decoded response, or null when the post yields no body;
     * decoding errors propagate as IOException to requestSdkCode.
     */
    private static byte[] antiGetSdkCodeReq() throws IOException {
        Map<String, String> uidHeaders = LogUtils.newHashMapPair(
                "FunctionName", "AntiGetSdkCodeReq",
                "ServiceName", "svc_anti_codegetverify");
        // A fresh random UUID per call; the request's context field gets a separate UUID, so the
        // two values differ.
        uidHeaders.put("Context", UUID.randomUUID().toString());

        AntiCodegetverify.AntiGetSdkCodeReq req = new AntiCodegetverify.AntiGetSdkCodeReq();
        req.bizName = UID_BizName;        // 业务名
        req.uid = 0;        // 玩家的uid
        req.ip = 0x0100007f;            // 玩家的IP
        req.context = UUID.randomUUID().toString();        // 透传字段

        byte[] outBuf = postByUrlConn(riskUrl, uidHeaders, MessageNano.toByteArray(req));
        if (outBuf != null) {
            CodedInputByteBufferNano cis = CodedInputByteBufferNano.newInstance(outBuf);
            AntiCodegetverify.AntiGetSdkCodeRsp rsp = new AntiCodegetverify.AntiGetSdkCodeRsp().mergeFrom(cis);
            return rsp.code;
        }

        return null;
    }

    public static void runSdkCodeRequestAlt(){
        requestSdkCode();
    }

    /**
     * Returns the stored array itself, so callers share it with this class.
     */
    public static synchronized byte[] getSdkCode() {
        return sdkCode;
    }

    public static synchronized long getSdkCodeTime() {
        return sdkCodeTime;
    }

    /**
     * The pool is used only when set and not shut down; either way init returns without waiting
     * for the task.
     */
    public static void init(){
        if(sThreadPoolExecutor != null && !sThreadPoolExecutor.isShutdown()) {
            sThreadPoolExecutor.execute(AuthMiniSDK::runSdkCodeRequest);
        }else {
            new Thread(AuthMiniSDK::runSdkCodeRequestAlt).start();
        }
    }

    /**
     * Returns the whole response body for status 200; any other status, or any exception while
     * connecting, writing or reading, yields null after logging, and the finally block disconnects
     * and closes whatever streams are still open.
     */
    private static byte[] postByUrlConn(String urlString, Map<String, String> headers, byte[] postData) throws IOException {
        String result = null;
        URL url;
        InputStream input = null;
        HttpURLConnection connection = null;
        OutputStream output = null;
        try {
            url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(60 * 1000);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("Accept-Charset", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Connection", "Keep-Alive");
            // Caller headers are applied after the defaults, so a caller key equal to a default
            // replaces it.
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }

            // 连接，从上述至此的配置必须要在connect之前完成，实际上它只是建立了一个与服务器的TCP连接
            connection.connect();
            //获取输出流
            output = new DataOutputStream(connection.getOutputStream());
            output.write(postData);
            //将参数输出到连接
            output.flush();//刷新
            output.close();//关闭输出流
            // already closed, so the cleanup below does not close it again
            output = null;
            // Only exactly 200 counts as success; other 2xx codes such as 204 also return null.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Log.d(TAG, "post url is ok " + urlString);
                input = connection.getInputStream();
            } else {
                Log.d(TAG, "http post error! status: " + connection.getResponseCode());
                return null;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            // Copies the body in chunks of up to 1024 bytes until end of stream; a 2500-byte body
            // takes reads of 1024, 1024 and 452.
            while ((len = input.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            result = new String(baos.toByteArray(), "UTF-8");
            Log.d(TAG, "the result length: " + result.length());
            baos.close();
            // Still valid after close, because closing a ByteArrayOutputStream has no effect on
            // its contents.
            return baos.toByteArray();
        } catch (Throwable e) {
            Log.e(TAG, "postByUrlConn exception e:" + e.getMessage());
        } finally {
            try {
                if (connection != null) {
                    connection.disconnect();
                }
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (Throwable e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return null;
    }

        /**
         * Runs synchronously, including the network round trip with up to 30 s connect and 60 s
         * read timeouts, so it must run on a thread that may block.
         */
        private static void requestSdkCode() {
            try {
                Log.d(TAG, "antiGetSdkCodeReq start");
                long time = System.currentTimeMillis();
                if (sSdkCodeCallBack != null) {
                    sSdkCodeCallBack.getSdkCodeStart();
                }
                byte[] code = antiGetSdkCodeReq();
                // The measured time starts before the start callback, so it covers that callback,
                // the request and the decode.
                long cost = System.currentTimeMillis() - time;
                synchronized (AuthMiniSDK.class) {
                    sdkCode = code;
                    sdkCodeTime = cost;
                }
                Log.d(TAG, "antiGetSdkCodeReq end cost:" + cost);
                if (code == null) {
                    if (sSdkCodeCallBack != null) {
                        sSdkCodeCallBack.getSdkCodeFail();
                    }
                } else if (sSdkCodeCallBack != null) {
                    sSdkCodeCallBack.getSdkCodeSuccess();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    /**
     * A single slot; a new callback replaces the previous one, and null turns notifications off.
     */
    public static void setSdkCodeCallBack(ISdkCodeCallBack sdkCodeCallBack) {
        sSdkCodeCallBack = sdkCodeCallBack;
    }

    /**
     * Read only by init, so it must be set before init to take effect.
     */
    public static void setThreadPoolExecutor(ThreadPoolExecutor threadPoolExecutor){
        sThreadPoolExecutor = threadPoolExecutor;
    }
}
