/*
 * Wraps HttpURLConnection for the app's network calls. get and post go through request, which
 * opens the connection with connect (writing any body first), checks the status with isSuccess,
 * then reads the whole reply into memory as text. getCompressed adds Base64 and gzip decoding on
 * top of get, and download streams the reply to a file instead. Each path disconnects in a finally
 * block, and copy is the shared buffered loop.
 */
package fenmetor.apps.mapcel.logic;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Static HTTP calls. No method throws: any failure, including a non-2xx status, is logged under
 * the caller's tag and returns null (or false).
 */
public class HttpClient {

    /**
     * Both are in milliseconds: 15 s to connect and 60 s between reads. A timeout surfaces as an
     * exception, which the callers log and turn into null or false.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 60000;

    public static String get(String tag, String url) {
        return request(tag, url, "GET", null);
    }

    public static String post(String tag, String url, String body) {
        return request(tag, url, "POST", body);
    }

    /**
     * The body is Base64 text of GZipCompressor's layout: [int32 LE length][gzip(text)].
     */
    public static String getCompressed(String tag, String url) {
        String data = get(tag, url);
        if (data == null)
            return null;

        try {
            // A Base64.decode IllegalArgumentException and any failure inside decompress both land
            // in the catch below, so a corrupt reply gives null.
            return GZipCompressor.decompress(Base64.decode(data, Base64.DEFAULT));
        } catch (Exception e) {
            Logger.e(tag, "Cannot decompress response: " + e.getMessage());
            return null;
        }
    }

    public static boolean download(String tag, String url, File dest) {
        HttpURLConnection connection = null;
        try {
            connection = connect(url, "GET", null);
            if (!isSuccess(tag, connection))
                return false;

            InputStream in = connection.getInputStream();
            // The file is created or truncated only after a 2xx status, so a failed status leaves
            // dest as it was; a failure during the copy can leave a partial file.
            OutputStream out = new FileOutputStream(dest);
            try {
                copy(in, out);
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (Exception e) {
            Logger.e(tag, "Cannot download file: " + e.getMessage());
            return false;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Reads the whole stream as UTF-8 and closes it. A null stream gives null.
     */
    public static String getString(String tag, InputStream in) {
        if (in == null)
            return null;

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.e(tag, "Cannot read stream: " + e.getMessage());
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                Logger.e(tag, "Cannot close stream: " + e.getMessage());
            }
        }
    }

    private static String request(String tag, String url, String method, String body) {
        HttpURLConnection connection = null;
        try {
            connection = connect(url, method, body);
            // On a non-2xx status, isSuccess has already logged the code and the error body, so
            // nothing more is logged here.
            if (!isSuccess(tag, connection))
                return null;

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                copy(in, out);
            } finally {
                in.close();
            }
            // The bytes are decoded as UTF-8 whatever charset the response's Content-Type names.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.e(tag, method + " failed: " + e.getMessage());
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * A non-null body is sent as JSON.
     */
    private static HttpURLConnection connect(String url, String method, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setRequestMethod(method);

        // Fixed-length mode takes the encoded byte count, not the character count, so a body "é"
        // declares 2 bytes. The body is written before returning, so the whole request has been
        // sent by the time isSuccess asks for the response code.
        if (body != null) {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(bytes.length);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
        }
        return connection;
    }

    private static boolean isSuccess(String tag, HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        if (code >= 200 && code < 300)
            return true;

        // getErrorStream gives null when there is no error body, and getString then returns null,
        // which the log shows as the text null.
        Logger.e(tag, "HTTP " + code + ": " + getString(tag, connection.getErrorStream()));
        return false;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Reads until read returns -1 at end of stream. Neither stream is closed here; the callers
        // close them.
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1)
            out.write(buffer, 0, len);
    }
}
