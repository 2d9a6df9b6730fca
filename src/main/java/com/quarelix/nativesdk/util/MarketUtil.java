package com.quarelix.nativesdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class MarketUtil
{
    /**
     * Opens the URL in the app that handles it, such as the store for market:// URLs. A new task
     * is asked for, so any context will do.
     */
    public static void openUrl(Context context, String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Throws ActivityNotFoundException when nothing handles the URL; it is not caught here.
        context.startActivity(intent);
    }
}
