/*
 * Forwards a click on the wall's close button to the Appwall's listener, if one is set; nothing
 * else happens.
 */
package com.quarelix.nativesdk.adpack.appwall;

import android.view.View;

final class AppwallCloseListener implements View.OnClickListener
{
    private Appwall appwall;
    
    AppwallCloseListener(Appwall appwall)
    {
        this.appwall = appwall;
    }
    
    public final void onClick(View v)
    {
        if (appwall.mListener != null)
        {
            appwall.mListener.onCloseBtnClick();
        }
    }
}
