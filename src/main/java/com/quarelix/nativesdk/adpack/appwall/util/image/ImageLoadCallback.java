/*
 * Receives the outcome of one ImageLoader.load: either a decoded bitmap or a failure with no
 * detail.
 */
package com.quarelix.nativesdk.adpack.appwall.util.image;

import android.graphics.Bitmap;

/**
 * Called on the main thread when an ImageLoader load ends.
 */
public interface ImageLoadCallback
{
    public void onLoaded(Bitmap bitmap);
    
    public void onFailed();
}
