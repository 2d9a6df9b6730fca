package com.quarelix.nativesdk.adpack.appwall;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarelix.nativesdk.Campaign;
import com.quarelix.nativesdk.CachePaths;
import com.quarelix.nativesdk.SDK;
import com.quarelix.nativesdk.adpack.appwall.layout.LayoutInflater;
import com.quarelix.nativesdk.adpack.appwall.layout.ViewIds;
import com.quarelix.nativesdk.adpack.appwall.util.DisplayUtil;
import com.quarelix.nativesdk.core.ReferRecord;
import com.quarelix.nativesdk.data.DbHelper;
import com.quarelix.nativesdk.data.ReferRecordDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton that loads campaigns, turns them into wall items and builds the wall
 * view. The listener classes in this package read and write its package-private fields directly.
 */
public class Appwall
{
    String LAYOUT_XML = "/com/ak/res/layout/ak_appwall.xml";
    
    Context mContext;
    private static Appwall sSelf;
    
    List<Campaign> mCampList;
    List<WallItem> mWallCampList;
    
    AppwallListener mListener;
    
    private Appwall()
    {
        
    }
    
    private void updateContext(Context context)
    {
        if (context != null)
        {
            mContext = context;
        }
    }
    
    /**
     * Returns the single instance and swaps in the given context when it is non-null. The context
     * must still be non-null here, because its cache directory is read on every call.
     */
    public static Appwall getInstance(Context context)
    {
        if (sSelf == null)
        {
            sSelf = new Appwall();
        }
        sSelf.updateContext(context);
        
        // Reassigned on every call, so the adapter's API 24+ icon paths follow the latest context.
        CachePaths.imageDir = context.getCacheDir().getAbsolutePath() + "/image/";
        
        return sSelf;
    }
    
    public void preload(String appId, String campaign, String publisher,
        AppwallListener listener)
    {
        preload(appId, campaign, publisher, 10, 0, listener);
    }
    
    /**
     * Calls within 60 s of the last accepted call are dropped with only a log line, and the
     * listener is not notified. lastPreloadTime starts at 0, so the first call always goes
     * through.
     */
    public void preload(String appId, String projectId, String campaignId,
        int maxLoad, int requestLoad, AppwallListener listener)
    {
        // at most one preload per minute
        if (System.currentTimeMillis() - lastPreloadTime < 60 * 1000)
        {
            Log.w("Tessel SDK", "Appwall: preload is too frequently, pls wait 1 min and retry.");
            return;
        }
        
        // A later accepted preload replaces the listener, so earlier callers stop getting
        // callbacks.
        this.mListener = listener;
        if (mWallCampList == null)
        {
            mWallCampList = new ArrayList<WallItem>();
        }
        else
        {
            // Cleared before loading, so isReady() stays false until the new result arrives. A
            // shown wall's adapter holds this same list, so it is told of the change.
            mWallCampList.clear();
            if (mAdapter != null)
            {
                mAdapter.notifyDataSetChanged();
            }
        }
        
        lastPreloadTime = System.currentTimeMillis();
        // maxLoad is scaled by 1.5 and truncated: 10 requests 15 and 3 requests 4.
        SDK.getInstance(mContext).loadAd(appId, projectId, campaignId,
            (int)(maxLoad * 1.5), requestLoad, new AppwallAdListener(this));
    }
    
    public boolean isReady()
    {
        // Ready means at least one wall item exists, whether or not the view has been built yet.
        if (mWallCampList == null || mWallCampList.size() <= 0)
        {
            return false;
        }
        
        return true;
    }
    
    private View wallView;
    
    private TextView vTitle;
    private ImageView vLogo;
    private ImageView vClose;
    private RelativeLayout vTitleLayer;
    private ListView vWallList;
    private WallAdapter mAdapter;
    
    /**
     * The view is built once and reused. Each call rebinds the adapter to the current context and
     * item list.
     */
    public View show()
    {
        if (wallView == null)
        {
            initWallView();
        }
        
        updateView();
        
        return wallView;
    }
    
    private void initWallView()
    {
        LayoutInflater inflater = new LayoutInflater(mContext);
        wallView = inflater.inflate(LAYOUT_XML, null);
        
        vTitle = wallView.findViewById(ViewIds.getId(LAYOUT_XML,
            "title"));
        vLogo = wallView.findViewById(ViewIds.getId(LAYOUT_XML,
            "title_icon"));
        vClose = wallView.findViewById(ViewIds.getId(LAYOUT_XML,
            "title_close_btn"));
        vClose.setOnClickListener(new AppwallCloseListener(this));
        
        vWallList = wallView.findViewById(ViewIds.getId(LAYOUT_XML,
            "list"));
        vWallList.setDividerHeight(0);
        vWallList.setCacheColorHint(0x00FFFFFF);
        vWallList.setBackgroundColor(0xFFDDDDDD);
        // 10dp of padding at the top and bottom of the list.
        vWallList.setPadding(
            0,
            (int)DisplayUtil.dpToPx(mContext, 10),
            0,
            (int)DisplayUtil.dpToPx(mContext, 10));
        
        mAdapter = new WallAdapter();
        mAdapter.setContext(mContext);
        vWallList.setAdapter(mAdapter);
        
        vWallList.setOnItemClickListener(new AppwallItemClickListener(this));
    }
    
    private void updateView()
    {
        mAdapter.setContext(mContext);
        mAdapter.setItems(mWallCampList);
        mAdapter.notifyDataSetChanged();
    }
    
    public static int NOT = 1; // the appwall is not ready
    public static int PARTIAL_READY = 2; // part of the appwall is ready and can be
                                  // shown now
    public static int ALL_READY = 3; // all of the appwall is ready and can be shown
                              // now
    
    private long lastPreloadTime = 0;
    
    /**
     * Fills mWallCampList from mCampList. Campaigns with a stored referrer record come first, in
     * mCampList order, and the rest follow. It appends without clearing, since preload clears the
     * list, and then tells a shown wall's adapter. Matched campaigns are removed from mCampList, so
     * afterwards it holds only campaigns without a record.
     */
    final void addCached()
    {
        // stored referrer records
        ReferRecordDao cacheHelper = ReferRecordDao.getInstance(DbHelper.getInstance(mContext));
        List<ReferRecord> referRecords = cacheHelper.queryAll();
        List<Long> cachedIds = new ArrayList<Long>();
        
        // campaigns that have a stored referrer record
        for (Campaign camp : mCampList)
        {
            for (ReferRecord refer : referRecords)
            {
                // Records are matched by their campaign id. The break keeps it to one item per
                // campaign even when several records match.
                if (refer.getCampaignId() == camp.getId())
                {
                    WallItem item = new WallItem(this);
                    item.campaign = camp;
                    item.referrer = refer.getReferrer();
                    mWallCampList.add(item);
                    
                    cachedIds.add(camp.getId());
                    break;
                }
            }
        }
        
        // remove from list
        for (int i = mCampList.size() - 1; i >= 0; i--)
        {
            for (long id : cachedIds)
            {
                if (mCampList.get(i).getId() == id)
                {
                    // Walking i downward keeps remove(i) from shifting entries that are not yet
                    // visited.
                    mCampList.remove(i);
                    break;
                }
            }
        }
        
        // campaigns without a referrer record
        for (Campaign camp : mCampList)
        {
            WallItem item = new WallItem(this);
            item.campaign = camp;
            item.referrer = null;
            mWallCampList.add(item);
        }
        
        if (mAdapter != null)
        {
            mAdapter.notifyDataSetChanged();
        }
    }
}
