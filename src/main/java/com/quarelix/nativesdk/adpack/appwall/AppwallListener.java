/*
 * Callbacks from Appwall for load result, load failure and close clicks.
 */
package com.quarelix.nativesdk.adpack.appwall;

public interface AppwallListener
{
    public void onFinish(int readyCamCount);
    
    public void onFailed(String errorMsg);
    
    public void onCloseBtnClick();
}
