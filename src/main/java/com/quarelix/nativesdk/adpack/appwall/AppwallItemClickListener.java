/*
 * Opens the store page for a tapped wall row, with the campaign's stored referrer when it has one.
 */
package com.quarelix.nativesdk.adpack.appwall;

import android.view.View;
import android.widget.AdapterView;

import com.quarelix.nativesdk.core.ClickManager;
import com.quarelix.nativesdk.util.MarketUtil;

final class AppwallItemClickListener implements AdapterView.OnItemClickListener
{
    private Appwall appwall;
    
    AppwallItemClickListener(Appwall appwall)
    {
        this.appwall = appwall;
    }
    
    public final void onItemClick(AdapterView<?> parent, View view,
        int position, long id)
    {
        // The position indexes mWallCampList directly; the adapter is given that same list, so
        // rows and positions line up.
        WallItem item = appwall.mWallCampList.get(position);
        
        // open the store page with the stored referrer
        if (item.referrer != null)
        {
            MarketUtil.openUrl(appwall.mContext,
                "market://details?id=" + item.campaign.getPackageName() + "&referrer="
                + item.referrer);
            // Returning here means reportClick below runs only for items without a stored
            // referrer.
            return;
        }
        
        // open the store page without a referrer
        MarketUtil.openUrl(appwall.mContext,
            "market://details?id=" + item.campaign.getPackageName());
        
        ClickManager.getInstance().reportClick(item.campaign, false, null);
    }
}
