package com.quarelix.nativesdk.adpack.appwall.layout;

import android.os.Message;

/**
 * Drives the blink cycle of one BlinkLayout.
 */
final class InvalidateHandler implements android.os.Handler.Callback
{
    private BlinkLayout view;
    
    InvalidateHandler(BlinkLayout view)
    {
        this.view = view;
    }
    
    public final boolean handleMessage(Message msg)
    {
        // Only MESSAGE_BLINK is handled. Other codes return false, so the Handler processes them as
        // usual.
        if (msg.what == BlinkLayout.MESSAGE_BLINK)
        {
            // While blinking is enabled, blinkOn is flipped and the next tick is scheduled. The
            // view is redrawn either way, so disabling still gets one final redraw.
            if (view.blinkEnabled)
            {
                view.blinkOn = !view.blinkOn;
                view.scheduleBlink();
            }
            view.invalidate();
            return true;
        }
        
        return false;
    }
}
