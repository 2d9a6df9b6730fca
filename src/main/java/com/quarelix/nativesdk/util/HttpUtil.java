/*
 * Wraps HttpURLConnection for blocking GET requests that return the whole body, and URL-encodes
 * query values for the SDK's request URLs.
 */
package com.quarelix.nativesdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The SDK's requests to the ad network. Call off the main thread.
 */
public final class HttpUtil
{
    /**
     * Returns the body of a 200 answer. Any other answer throws an IOException whose message is
     * the server's body, or the status when the body is empty.
     */
    public static byte[] get(String url) throws IOException
    {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Ten seconds each for connecting and for reading, after which the call ends with an
        // IOException.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try
        {
            int code = conn.getResponseCode();
            // A non-200 answer's body comes from the error stream, which can be null when there is
            // no body.
            InputStream in = code == 200 ? conn.getInputStream() : conn.getErrorStream();
            byte[] body = in == null ? new byte[0] : readAll(in);
            if (code != 200)
            {
                String message = new String(body, StandardCharsets.UTF_8).trim();
                // A 404 with an empty body throws "HTTP 404"; any 2xx status other than 200 also
                // throws.
                throw new IOException(message.isEmpty() ? "HTTP " + code : message);
            }
            return body;
        }
        finally
        {
            // Releases the connection on success and on failure.
            conn.disconnect();
        }
    }
    
    public static String encode(String value)
    {
        try
        {
            // A null value becomes an empty string, and spaces encode as +, so "a b&c" gives
            // a+b%26c.
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }
    
    private static byte[] readAll(InputStream in) throws IOException
    {
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Reads 8 KB at a time until the end of the stream; the stream is closed in finally.
            for (int n; (n = in.read(buf)) != -1;)
            {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
        finally
        {
            in.close();
        }
    }
}
