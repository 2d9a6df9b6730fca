/*
 * Converts dp to pixels by multiplying by the display density, without rounding: 10 dp at density
 * 2.5 gives 25.0.
 */
package com.quarelix.nativesdk.adpack.appwall.util;

import android.content.Context;

public final class DisplayUtil
{
    public static float dpToPx(Context context, float dp)
    {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
