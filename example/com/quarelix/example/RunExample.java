/*
 * Points the SDK at the chosen server before the activity is built, because setup() runs onCreate
 * and so starts the preload at once. It then alternates draining the main looper, where the SDK's
 * worker threads post their results, with short sleeps that let those threads progress, until
 * settled reports a finished screen. print walks the same view tree that settled checks and
 * renders it as indented text.
 */
package com.quarelix.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarelix.nativesdk.SDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts WallActivity under Robolectric, against the ad network at -Dadnet.url, runs the main
 * looper until the wall is up with its icons (or a failure is shown, or ten seconds pass), and
 * prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class RunExample
{
    @Test
    public void run() throws InterruptedException
    {
        // Must come before buildActivity, since the preload starts inside setup().
        SDK.serverUrl = System.getProperty("adnet.url", "http://127.0.0.1:8080");
        WallActivity activity = Robolectric.buildActivity(WallActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // At most 1000 rounds of 10 ms, so about ten seconds; the screen is printed whether or not
        // it settled.
        for (int i = 0; i < 1000 && !settled(content); i++)
        {
            // Delivers what the SDK's threads have posted, such as listener callbacks and icon
            // results.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("--- the screen ---");
        print(content, "");
    }
    
    /** A message is shown, or the wall with every row's icon. */
    private static boolean settled(View view)
    {
        // An icon counts only once its bitmap is set, so the loop keeps waiting for every row's
        // image.
        if (view instanceof ImageView)
        {
            return ((ImageView) view).getDrawable() != null;
        }
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                if (!settled(group.getChildAt(i)))
                {
                    return false;
                }
            }
            // An empty group is not settled: the content frame has no children until onFinish or
            // onFailed sets a content view.
            return group.getChildCount() > 0;
        }
        return view instanceof TextView;
    }
    
    private static void print(View view, String indent)
    {
        if (view instanceof TextView)
        {
            System.out.println(indent + ((TextView) view).getText());
        }
        else if (view instanceof ImageView)
        {
            System.out.println(indent + "[image " + (((ImageView) view).getDrawable() != null
                ? "loaded]" : "not loaded]"));
        }
        else if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            // Only a ListView's children are numbered as rows and indented two spaces further;
            // other groups pass their indent through unchanged.
            String inner = view instanceof ListView ? indent + "  " : indent;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                if (view instanceof ListView)
                {
                    System.out.println(indent + "row " + (i + 1) + ":");
                }
                print(group.getChildAt(i), inner);
            }
        }
    }
}
