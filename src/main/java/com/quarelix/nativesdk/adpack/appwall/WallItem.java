/*
 * One wall row: a campaign paired with the referrer stored for it.
 */
package com.quarelix.nativesdk.adpack.appwall;

import com.quarelix.nativesdk.Campaign;

public class WallItem
{
    private Appwall appwall;
    
    private static String LOG_TAG = "Tessel SDK -->";
    
    private static String PACKAGE_NAME = "ak.native.sdk";
    
    private static String APP_ID = "5745-186";
    
    private static String SDK_TYPE = "1";
    
    private static String SDK_VERSION = "AK.1.6.2";
    
    private static int VERSION_CODE = 10602;
    
    private static int BUILD_NUMBER = 10602;
    
    private static boolean DEBUG = false;
    
    /**
     * Set by Appwall.addCached; WallAdapter shows its icon, name and description.
     */
    Campaign campaign;
    
    /**
     * Null when no stored referrer record matched, which sends the click to a plain store link.
     */
    String referrer;
    
    public WallItem(Appwall appwall)
    {
        
    }
    
    public WallItem()
    {
        
    }
}
