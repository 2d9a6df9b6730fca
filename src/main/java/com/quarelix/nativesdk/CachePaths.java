/*
 * Holds the image cache folders as mutable statics; imageDir stays null until something assigns
 * it.
 */
package com.quarelix.nativesdk;

/**
 * Folders where downloaded images are cached. Appwall.getInstance sets imageDir, used on API 24
 * and above; older versions use legacyImageDir.
 */
public final class CachePaths
{
    public static String imageDir;
    
    public static String legacyImageDir = "/sdcard/Android/data/ak.native.sdk/cache/image/";
}
