/*
 * Sends a request body over HttpURLConnection and reads the reply back as text. The caller sets
 * context, method and url, then calls post, which checks the network type, gets a fully configured
 * connection from openConnection, writes the body and records in gzipEncoded whether the reply is
 * gzip. The returned stream then goes to readResponse, which uses gzipEncoded to decide whether to
 * decompress. readResponse reads into the buffer field, so buffer must be set to a non-null array
 * with room for at least one byte before it is called.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 支持POST和GET的Http Client
 */
@SuppressLint({"TrulyRandom"})
public class SsoHttpClient {
    // Internal
    public HttpURLConnection connection;
    // Scratch array that readResponse fills on each read; this class never allocates it.
    public byte[] buffer;
    // Written by post from the response Content-Encoding and read by readResponse, so it always
    // reflects the most recent post call.
    public boolean gzipEncoded;

    // Parameter
    public Context context;
    // Request method; openConnection replaces anything other than exactly "POST" or "GET" with
    // "POST" and stores that back here.
    public String method;
    public String url;

    /**
     * 写入请求体并返回响应输入流，无网络或无法建立连接时返回null
     */
    public final InputStream post(byte[] byteofFile) throws IOException {
        InputStream inputStream = null;
        BufferedOutputStream bos = null;
        try {
            // When NetworkUtils2 reports type 0, the call returns null before any connection is
            // opened.
            int netType = NetworkUtils2.getNetworkType(context);
            if (netType == 0) {
                return null;
            }

            // openConnection returns null when method or url is empty, and that also ends the call
            // with null.
            connection = openConnection();
            if (connection == null) {
                return null;
            }

            // The body is written in full and flushed before any response accessor is touched,
            // because reading the response ends the request phase of the exchange.
            if (connection.getDoOutput()) {
                bos = new BufferedOutputStream(connection.getOutputStream());
                bos.write(byteofFile);
                bos.flush();
            }

            // getContentEncoding waits for the response headers; the value is compared ignoring
            // case, so "GZIP" also sets gzipEncoded.
            String contentEncoding = connection.getContentEncoding();
            if ("gzip".equalsIgnoreCase(contentEncoding)) {
                gzipEncoded = true;
            } else {
                gzipEncoded = false;
            }
            // The status code itself is discarded; for an error status, getInputStream below
            // throws an IOException instead of returning a stream.
            connection.getResponseCode();
            inputStream =  connection.getInputStream();
        } catch (Exception e) {
            // Exceptions propagate unchanged, and the finally block still closes the body stream.
            throw e;
        } finally {
            // Errors while closing the body stream are ignored so they cannot hide the result or
            // the original exception.
            if (bos != null) {
                try {
                    bos.close();
                } catch (Throwable e) {
                }
            }
        }
        return inputStream;
    }

    public final HttpURLConnection openConnection() throws IOException {
        HttpURLConnection result = null;
        Context context = this.context;
        if (TextUtils.isEmpty(this.method)
                || TextUtils.isEmpty(this.url)) {
            return result;
        }
        // 请求方式仅支持POST和GET，其它一律使用POST
        boolean legal = !((!method.equals("POST"))
                && (!method.equals("GET")));
        // legal holds only for the exact strings "POST" and "GET"; for example "PUT" or "get" is
        // sent as POST.
        if (!legal) {
            method = "POST";
        }
        URL urlAddr = new URL(this.url);
        String proxyHost = null;
        int proxyPort = -1;
        int networkType = NetworkUtils2.getNetworkType(context);
        // With network type 2 no system proxy is read; proxyHost stays null, so the check below
        // still opens a direct connection despite the port of 80.
        if (2 == networkType) {
            // 该网络类型下不读取系统代理
            proxyPort = 80;
        } else { // 其它使用代理
            // In all other cases the proxy comes from the JVM system properties; a missing or
            // unparsable port leaves proxyPort at -1.
            proxyHost = System.getProperties().getProperty("http.proxyHost");    // 获主机代理地址
            String proxy_port_str = System.getProperties().getProperty("http.proxyPort");    // 获主机代理端口
            if (!TextUtils.isEmpty(proxy_port_str)) {
                try {
                    proxyPort = Integer.parseInt(proxy_port_str);
                } catch (Throwable e) {
                }
            }
        }

        // A proxy is used only when both a host and a positive port are known; for example, a host
        // with port "8080" gives an HTTP proxy whose host name is not looked up locally.
        if ((proxyHost == null) || (proxyPort <= 0)) {
            result = (HttpURLConnection) urlAddr.openConnection();
        } else {
            InetSocketAddress addr = InetSocketAddress.createUnresolved(proxyHost, proxyPort);
            Proxy proxy = new Proxy(Proxy.Type.HTTP, addr);
            result = (HttpURLConnection) urlAddr.openConnection(proxy);
        }

        // HTTPS连接使用严格的主机名校验
        if (this.url.startsWith("https")) {
            ((HttpsURLConnection) result).setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
        }

        // HttpURLConnection属性设置
        // HTTP Method
        result.setRequestMethod(method);
        // 允许输入
        result.setDoInput(true);
        // Post允许输出
        if ("POST".equals(method)) {
            // Only POST enables a request body.
            result.setDoOutput(true);
        }
        // Redirects are followed automatically, and both timeouts are 10 seconds.
        result.setInstanceFollowRedirects(true);
        // 连接超时
        result.setConnectTimeout(10000);
        // 读取输入流超时
        result.setReadTimeout(10000);
        // 请求头
        result.setRequestProperty("x-device-id", DeviceIdCodec.encode(DeviceInfoUtils.getDeviceId(context)));
        result.setRequestProperty("Pragma", "no-cache");
        // The User-Agent comes out as "sso/" + appId + "/" + app version name + "/1.2.7".
        result.setRequestProperty("User-Agent", CommonHelpers.concatFive("sso/",
                AppCredentials.appId, "/",
                NetworkUtils2.getVersionName(context),
                "/1.2.7"));
        result.setRequestProperty("Accept", "*/*");
        result.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Accept-Language carries only the language code of the default locale, such as "en", with
        // no country part.
        Locale languageLocale = Locale.getDefault();
        String language = languageLocale.getLanguage();
        result.setRequestProperty("Accept-Language", language);
        result.setRequestProperty("x-sdk-ver", "sso/1.2.7");
        result.setRequestProperty("x-plu-ver", "sso/1.2.7");
        // context is dereferenced here and in the other headers, so openConnection needs a
        // non-null context.
        result.setRequestProperty("x-app-ver", context.getPackageName() + "/" + NetworkUtils2.getVersionName(context));
        result.setRequestProperty("x-auth-ver", "5");

        return result;
    }

    // Reads the whole stream into memory until end of stream, gunzips it in 2048-byte chunks when
    // gzipEncoded is set, and decodes the bytes with the platform default charset. The input
    // stream is left open for the caller to close.
    public final String readResponse(InputStream rawInputStream) throws IOException {
        String result = null;
        ByteArrayOutputStream outstream = new ByteArrayOutputStream();
        int read = 0;
        while (true) {
            read = rawInputStream.read(this.buffer);
            if (read == -1)
                break;
            outstream.write(this.buffer, 0, read);
        }
        byte resultBytes[] = outstream.toByteArray();
        outstream.close();
        if (resultBytes == null) {
            return result;
        }
        // Decompression works on the already buffered bytes, so a truncated or non-gzip body
        // throws an IOException here.
        if (gzipEncoded) {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(resultBytes);
            outstream = new ByteArrayOutputStream();
            GZIPInputStream gzipIn = new GZIPInputStream(byteArrayInputStream);
            byte[] buffer = new byte[2048];
            while ((read = gzipIn.read(buffer, 0, buffer.length)) != -1) {
                outstream.write(buffer, 0, read);
            }
            gzipIn.close();
            resultBytes = outstream.toByteArray();
            outstream.flush();
            outstream.close();
            byteArrayInputStream.close();
        }
        if (resultBytes == null) {
            result = "";
        } else {
            // No charset is given, so the bytes are decoded with the platform default.
            result = new String(resultBytes);
        }
        return result;
    }
}
