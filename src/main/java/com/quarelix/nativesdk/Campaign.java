/*
 * An immutable value that SDK.parse builds from one JSON entry; every field is fixed at
 * construction.
 */
package com.quarelix.nativesdk;

/**
 * One campaign from the ad network: an advertised app and the icon to show for it.
 */
public class Campaign
{
    private final long id;
    private final String packageName;
    private final String appName;
    private final String appDesc;
    /**
     * Null when the server's entry has no icon, in which case ImageLoader.load fails at once.
     */
    private final String iconUrl;
    
    public Campaign(long id, String packageName, String appName, String appDesc,
        String iconUrl)
    {
        this.id = id;
        this.packageName = packageName;
        this.appName = appName;
        this.appDesc = appDesc;
        this.iconUrl = iconUrl;
    }
    
    /**
     * Sent as the click report's campaign_id and used as the referrer table's key.
     */
    public long getId()
    {
        return id;
    }
    
    public String getPackageName()
    {
        return packageName;
    }
    
    public String getAppName()
    {
        return appName;
    }
    
    public String getAppDesc()
    {
        return appDesc;
    }
    
    public String getIconUrl()
    {
        return iconUrl;
    }
}
