/*
 * Reports a campaign click to the ad network on a new thread for each click. The trimmed response
 * body is then stored as that campaign's referrer through ReferRecordDao. The URL and the database
 * handle are fixed on the calling thread before the worker starts.
 */
package com.quarelix.nativesdk.core;

import android.util.Log;

import com.quarelix.nativesdk.Campaign;
import com.quarelix.nativesdk.SDK;
import com.quarelix.nativesdk.data.DbHelper;
import com.quarelix.nativesdk.data.ReferRecordDao;
import com.quarelix.nativesdk.util.HttpUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reports clicks to the ad network, as a tracking link does, and stores the install referrer that
 * it answers.
 */
public class ClickManager
{
    private static ClickManager sSelf;
    
    public static synchronized ClickManager getInstance()
    {
        if (sSelf == null)
        {
            sSelf = new ClickManager();
        }
        return sSelf;
    }
    
    /**
     * Sends the click off the main thread. The referrer is sent along when the caller has one.
     * The database is reached through the context that SDK.getInstance holds, so a load must have
     * come first.
     */
    public void reportClick(final Campaign campaign, boolean hasReferrer, String referrer)
    {
        // Campaign 3 with package com.example.notes and no referrer gives serverUrl +
        // /click?campaign_id=3&package=com.example.notes&has_referrer=false.
        final String url = SDK.serverUrl + "/click?campaign_id=" + campaign.getId()
            + "&package=" + HttpUtil.encode(campaign.getPackageName())
            + "&has_referrer=" + hasReferrer
            + (referrer != null ? "&referrer=" + HttpUtil.encode(referrer) : "");
        final DbHelper db = DbHelper.getInstance(SDK.getInstance(null).getContext());
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    String answer = new String(HttpUtil.get(url), StandardCharsets.UTF_8).trim();
                    // The whole trimmed body is stored; the insert keeps the first referrer a
                    // campaign got.
                    ReferRecordDao.getInstance(db).insert(new ReferRecord(campaign.getId(),
                        answer, System.currentTimeMillis()));
                }
                catch (IOException e)
                {
                    // A failed request is only logged: no record is stored and the caller is not
                    // told.
                    Log.w("Tessel SDK", "click report failed: " + e.getMessage());
                }
            }
        }, "SDK-click").start();
    }
}
