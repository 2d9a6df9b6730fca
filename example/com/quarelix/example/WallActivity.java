/*
 * Implements AppwallListener itself, so the wall's callbacks replace the activity's content view:
 * the wall's own view on onFinish, or a TextView with the message on onFailed. onCreate sets no
 * content, so the screen stays empty until one of them runs.
 */
package com.quarelix.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.quarelix.nativesdk.adpack.appwall.Appwall;
import com.quarelix.nativesdk.adpack.appwall.AppwallListener;

/**
 * An app's part: preload the wall when the screen opens, show it when it is ready, and close the
 * screen with the wall's close button.
 */
public class WallActivity extends Activity implements AppwallListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Appwall.getInstance(this).preload("example-app", "example-project", "example-campaign",
            this);
    }
    
    public void onFinish(int readyCamCount)
    {
        // show() is only called here, after the preload reported campaigns.
        setContentView(Appwall.getInstance(this).show());
    }
    
    public void onFailed(String errorMsg)
    {
        TextView message = new TextView(this);
        message.setText("The app wall failed: " + errorMsg);
        setContentView(message);
    }
    
    public void onCloseBtnClick()
    {
        finish();
    }
}
