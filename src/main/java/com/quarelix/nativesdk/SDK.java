/*
 * Sends campaign requests to the ad network and turns the JSON answer into Campaign objects.
 * loadAd builds the request URL on the calling thread, fetches and parses on a new thread, and
 * posts the outcome to the main looper so listeners never run on the worker. The single instance
 * keeps the application context, which ClickManager later reads through getInstance(null).
 */
package com.quarelix.nativesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quarelix.nativesdk.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide entry to the ad network. It keeps the application context.
 */
public class SDK
{
    /**
     * The ad network's address: campaigns are asked at serverUrl + "/campaigns", and clicks are
     * reported at serverUrl + "/click".
     */
    public static String serverUrl = "http://realtime.adnet.example/realtime";
    
    /**
     * Created on the first getInstance call and not replaced by this class afterwards.
     */
    private static SDK sSelf;
    
    private final Context mContext;
    
    private SDK(Context context)
    {
        mContext = context;
    }
    
    /**
     * The context is only read on the first call; later calls may pass null.
     */
    public static synchronized SDK getInstance(Context context)
    {
        if (sSelf == null)
        {
            // The application context is kept rather than the caller's, so an Activity passed here
            // is not held by the static instance.
            sSelf = new SDK(context.getApplicationContext());
        }
        return sSelf;
    }
    
    public Context getContext()
    {
        return mContext;
    }
    
    /**
     * Asks the ad network for up to maxLoad campaigns off the main thread. The listener is called
     * on the main thread: onLoadFinish with the campaigns, or onLoadFailed with the server's
     * message, or the reason when the server can't be reached or its answer can't be read.
     */
    public void loadAd(String appId, String projectId, String campaignId, int maxLoad,
        int requestLoad, final AdListener listener)
    {
        // Each value is URL-encoded and a null becomes empty; an appId of "my app" gives
        // app_id=my+app.
        final String url = serverUrl + "/campaigns?app_id=" + HttpUtil.encode(appId)
            + "&project_id=" + HttpUtil.encode(projectId)
            + "&campaign_id=" + HttpUtil.encode(campaignId)
            + "&max=" + maxLoad + "&request=" + requestLoad;
        new Thread(new Runnable()
        {
            public void run()
            {
                List<Campaign> camps = null;
                String error = null;
                try
                {
                    // A status other than 200 throws from HttpUtil.get with the server's body as
                    // its message; a missing field throws JSONException from parse.
                    camps = parse(new String(HttpUtil.get(url), StandardCharsets.UTF_8));
                }
                catch (IOException | JSONException e)
                {
                    // Some exceptions carry no message, so their own text is used and onLoadFailed
                    // does not get null.
                    error = e.getMessage() != null ? e.getMessage() : e.toString();
                }
                final List<Campaign> result = camps;
                final String message = error;
                // A Handler on the main looper moves delivery to the main thread; exactly one of
                // the two callbacks runs for each load.
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    public void run()
                    {
                        if (result != null)
                        {
                            listener.onLoadFinish(result);
                        }
                        else
                        {
                            listener.onLoadFailed(message);
                        }
                    }
                });
            }
        }, "SDK-loadAd").start();
    }
    
    private static List<Campaign> parse(String answer) throws JSONException
    {
        // Expects an object whose campaigns array holds entries with id, package, name and desc,
        // plus an optional icon that becomes null when absent. An empty array yields an empty
        // list, which still counts as a finish.
        JSONArray array = new JSONObject(answer).getJSONArray("campaigns");
        List<Campaign> camps = new ArrayList<Campaign>();
        for (int i = 0; i < array.length(); i++)
        {
            JSONObject o = array.getJSONObject(i);
            camps.add(new Campaign(o.getLong("id"), o.getString("package"),
                o.getString("name"), o.getString("desc"), o.optString("icon", null)));
        }
        return camps;
    }
}
