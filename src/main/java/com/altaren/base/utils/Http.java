/*
 * Performs blocking HTTP GET and POST requests with HttpURLConnection and returns the response
 * body as a string. encode percent-encodes the parameters and formatUrlArgs joins them; GET places
 * them in the query string, and POST writes them as a form body. setProperties sets the headers,
 * and syncConnect sends the request and reads the reply. Every failure, including a non-200
 * status, ends as an empty string. The calls block, so they belong on a background thread such as
 * Helper.executor.
 */
package com.altaren.base.utils;

import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 同步 HTTP 请求.
 */
public class Http {

    private static final String TAG = "Http";

    /**
     * Both timeouts are in milliseconds, 15 seconds each.
     */
    private static final int CONN_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 15000;

    /**
     * HTTP 回调
     */
    public interface Callback {

        void onResult(final String text);
    }

    public static String formatUrlArgs(Map<String, String> params) {
        // Joins entries in the map's iteration order without encoding anything: {a=1, b=2} gives
        // "a=1&b=2"; a null or empty map gives an empty string.
        if (params == null) {
            return "";
        }

        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            text.append(entry.getKey());
            text.append("=");
            text.append(entry.getValue());
            text.append("&");
        }
        if (text.length() > 0) {
            // Drops the trailing & left after the last pair.
            text.deleteCharAt(text.length() - 1);
        }

        return text.toString();
    }

    /**
     * The names and values percent-encoded as UTF-8, so that a space, '&', '=' or '+' in them
     * reaches the server as it was given.
     */
    private static Map<String, String> encode(Map<String, String> params) {
        if (params == null) {
            return null;
        }
        // A LinkedHashMap keeps the caller's iteration order; Uri.encode turns a space into %20,
        // so {q="a b"} becomes q=a%20b.
        Map<String, String> encoded = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            encoded.put(Uri.encode(entry.getKey()), Uri.encode(entry.getValue()));
        }
        return encoded;
    }

    public static String get(final String uri, final Map<String, String> params) {
        return get(uri, params, null);
    }

    public static String get(String uri, final Map<String, String> params, final Map<String, String> properties) {
        // Build string args
        String args = formatUrlArgs(encode(params));
        if (args.length() > 0) {
            uri += ("?" + args);
        }

        Log.i(TAG, "[GET] url=" + uri);

        String ret = "";
        HttpURLConnection connection = null;
        try {
            URL url = new URL(uri);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(CONN_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("GET");
            setProperties(connection, properties);
            connection.setDoInput(true);
            connection.setDoOutput(false);
            ret = syncConnect(connection);
        } catch (Exception e) {
            // A malformed URL, a connection error or a timeout is logged and leaves ret empty.
            e.printStackTrace();
        } finally {
            if (connection != null) {
                // disconnect runs on success and failure alike, releasing the connection.
                connection.disconnect();
            }
        }

        Log.i(TAG, "[GET] ret=" + ret);

        return ret;
    }

    public static String post(final String uri, final Map<String, String> params) {
        return post(uri, params, null);
    }

    public static String post(String uri, final Map<String, String> params, final Map<String, String> properties) {
        Log.i(TAG, "[POST] url=" + uri);

        String ret = "";
        HttpURLConnection connection = null;
        try {
            URL url = new URL(uri);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(CONN_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("POST");
            setProperties(connection, properties);
            connection.setDoInput(true);

            // Uses the same encoding as GET, but the arguments are sent as the body under the form
            // Content-Type set in setProperties.
            String args = formatUrlArgs(encode(params));
            Log.i(TAG, "[POST] args=" + args);

            if (args.length() > 0) {
                // Output must be enabled before getOutputStream is called, and the body is written
                // before syncConnect, so the request is sent with it.
                connection.setDoOutput(true);
                OutputStream os = connection.getOutputStream();
                os.write(args.getBytes());
            } else {
                connection.setDoOutput(false);
            }

            ret = syncConnect(connection);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        Log.i(TAG, "[POST] ret=" + ret);

        return ret;
    }

    private static void setProperties(HttpURLConnection cnn, Map<String, String> params) {
        // The form Content-Type is set first, so an entry in params with the same name replaces
        // it.
        cnn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                cnn.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    private static String syncConnect(final HttpURLConnection connection) throws IOException {
        connection.connect();
        // Only status 200 is read; any other status, including other 2xx codes, returns an empty
        // string, the same as an empty body.
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            // Read result; decode once at the end so multi-byte characters are not split between reads
            InputStream is = connection.getInputStream();
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] buff = new byte[512];
            int len;
            while ((len = is.read(buff)) > 0) {
                content.write(buff, 0, len);
            }
            // toString decodes the bytes with the platform default charset.
            return content.toString();
        } else {
            Log.e(TAG, "HTTP Request Failed with Error code : " + connection.getResponseCode());
            return "";
        }
    }
}
