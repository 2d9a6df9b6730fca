/*
 * Receives the icon ImageLoader loads for a wall row and sets the bitmap on that row's ImageView;
 * a failed load leaves the view as it is.
 */
package com.quarelix.nativesdk.adpack.appwall;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.quarelix.nativesdk.adpack.appwall.util.image.ImageLoadCallback;

final class WallIconCallback implements ImageLoadCallback
{
    private WallAdapter adapter;
    private ImageView icon;
    
    WallIconCallback(WallAdapter adapter, ImageView icon)
    {
        this.icon = icon;
    }
    
    @Override
    public final void onLoaded(Bitmap bitmap)
    {
        this.icon.setImageBitmap(bitmap);
    }
    
    @Override
    public final void onFailed()
    {
        
    }
}
