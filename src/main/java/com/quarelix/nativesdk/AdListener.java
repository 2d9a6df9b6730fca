/*
 * The callback interface through which SDK.loadAd reports either the parsed campaign list or a
 * failure message.
 */
package com.quarelix.nativesdk;

import java.util.List;

/**
 * Receives the result of SDK.loadAd on the main thread.
 */
public interface AdListener
{
    public void onLoadFinish(List<Campaign> camps);
    
    public void onPreLoadFinish(Campaign camp);
    
    public void onLoadFailed(String errorMsg);
}
