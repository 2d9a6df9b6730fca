/*
 * Carries the ad load result that Appwall.preload starts back to the Appwall. Campaigns go into
 * mCampList and addCached turns them into wall items before the listener gets the count; failures
 * pass the message through.
 */
package com.quarelix.nativesdk.adpack.appwall;

import com.quarelix.nativesdk.AdListener;
import com.quarelix.nativesdk.Campaign;

import java.util.List;

final class AppwallAdListener implements AdListener
{
    private Appwall appwall;
    
    AppwallAdListener(Appwall appwall)
    {
        this.appwall = appwall;
    }
    
    @Override
    public final void onLoadFinish(List<Campaign> camps)
    {
        // A null or empty result returns without calling the listener, so the list that preload
        // cleared stays empty and isReady() stays false.
        if (camps == null || camps.size() <= 0)
        {
            return;
        }
        
        appwall.mCampList = camps;
        appwall.addCached();
        if (appwall.mWallCampList != null)
        {
            if (appwall.mListener != null)
            {
                appwall.mListener.onFinish(appwall.mWallCampList.size());
            }
        }
        else
        {
            if (appwall.mListener != null)
            {
                appwall.mListener.onFinish(0);
            }
        }
    }
    
    @Override
    public final void onPreLoadFinish(Campaign camp)
    {
        
    }
    
    @Override
    public final void onLoadFailed(String errorMsg)
    {
        if (appwall.mListener != null)
        {
            appwall.mListener.onFailed(errorMsg);
        }
    }
}
