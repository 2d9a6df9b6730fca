/*
 * Turns a URL into a fixed-length file name, so an image's cache file can be found again from its
 * URL alone.
 */
package com.quarelix.nativesdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FileNames
{
    /**
     * A cache file name for the URL: the hex MD5 of the URL, so one URL always gives the same
     * name.
     */
    public static String fromUrl(String url)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("MD5").digest(
                url.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest)
            {
                // A Byte argument formats as two lowercase hex digits even when negative: -1 gives
                // ff and 10 gives 0a, so the 16-byte digest yields 32 characters.
                name.append(String.format("%02x", b));
            }
            return name.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
