/*
 * A frame whose children are drawn only while blinkOn is true. Attaching to a window starts a
 * chain of delayed MESSAGE_BLINK messages, handled by an InvalidateHandler, and detaching cancels
 * that chain.
 */
package com.quarelix.nativesdk.adpack.appwall.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view of a <blink> tag. While attached to a window it shows and hides its children every
 * 500 ms; detached, it stops with them shown. The attributes are not read (see ViewFactory).
 */
public class BlinkLayout extends FrameLayout
{
    static final int MESSAGE_BLINK = 66;
    private static final long BLINK_DELAY = 500;
    
    boolean blinkEnabled;
    boolean blinkOn = true;
    
    private final Handler handler;
    
    public BlinkLayout(Context context, AttributeSet attrs)
    {
        super(context);
        // The handler is bound to the looper of the thread that constructs the view.
        handler = new Handler(new InvalidateHandler(this));
    }
    
    void scheduleBlink()
    {
        // Each call queues one message 500 ms ahead.
        handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_BLINK), BLINK_DELAY);
    }
    
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        blinkEnabled = true;
        blinkOn = true;
        scheduleBlink();
    }
    
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        blinkEnabled = false;
        // Reset to shown, so a detached or reattached view does not stay hidden.
        blinkOn = true;
        // Drops any pending message, so none arrives after the view has left the window.
        handler.removeMessages(MESSAGE_BLINK);
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // When blinkOn is false only the children are skipped; the frame's own background is drawn
        // elsewhere and still shows.
        if (blinkOn)
        {
            super.dispatchDraw(canvas);
        }
    }
}
