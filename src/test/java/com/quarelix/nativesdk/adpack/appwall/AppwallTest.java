/*
 * Drives Appwall through its public calls against a local AdNetworkStub. It checks the listener
 * events, the shown views, the icon cache file, and the click and referrer flow. Callbacks are
 * recorded as strings in events and read back in order with nextEvent, while idleUntil runs the
 * main looper so that results posted by the SDK's worker threads get delivered. setUp clears the
 * singletons and moves the clock on, so each test starts with a fresh wall and no throttle in
 * effect.
 */
package com.quarelix.nativesdk.adpack.appwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quarelix.nativesdk.CachePaths;
import com.quarelix.nativesdk.SDK;
import com.quarelix.nativesdk.adpack.appwall.layout.ViewIds;
import com.quarelix.nativesdk.data.DbHelper;
import com.quarelix.nativesdk.data.ReferRecordDao;
import com.quarelix.nativesdk.util.FileNames;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.AdNetworkStub;

/**
 * The wall as an app uses it, against the ad network's stand-in. Robolectric's clock runs the
 * SDK's own, so idleFor passes the one-minute preload throttle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.quarelix")
public class AppwallTest
{
    /**
     * The layout path under which ViewFactory registers the wall's ids; ViewIds.getId looks them
     * up with it.
     */
    private static final String WALL = "/com/ak/res/layout/ak_appwall.xml";
    
    /**
     * Appended to by the listener on the main looper and consumed oldest first by nextEvent.
     */
    private final List<String> events = new ArrayList<String>();
    private final AppwallListener listener = new AppwallListener()
    {
        public void onFinish(int count)
        {
            events.add("finish " + count);
        }
        
        public void onFailed(String message)
        {
            events.add("failed " + message);
        }
        
        public void onCloseBtnClick()
        {
            events.add("close");
        }
    };
    
    private AdNetworkStub stub;
    private Application app;
    private Appwall wall;
    
    @Before
    public void setUp() throws Exception
    {
        // The SDK's singletons outlive Robolectric's per-test application: start each test fresh.
        for (Class<?> type : new Class<?>[] {Appwall.class, SDK.class, DbHelper.class,
            ReferRecordDao.class})
        {
            // Every static field whose type is its own class is nulled, so getInstance builds a
            // new object; ImageLoader and ClickManager are not in the list and carry over between
            // tests.
            for (Field field : type.getDeclaredFields())
            {
                if (field.getType() == type)
                {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        stub = AdNetworkStub.start(0);
        // SDK reads this on each loadAd, so this test's requests go to this test's stub.
        SDK.serverUrl = stub.url();
        app = RuntimeEnvironment.getApplication();
        // Made after the reset so it binds to this test's application; per CachePaths, this also
        // sets the image folder.
        wall = Appwall.getInstance(app);
        // The SDK sees Robolectric's clock, which starts near 0: within the throttle's first
        // minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }
    
    @After
    public void tearDown()
    {
        stub.stop();
    }
    
    @Test
    public void preloadFinishesWithTheCampaignsAskedFor()
    {
        assertFalse(wall.isReady());
        // maxLoad 2 asks for (int)(2 * 1.5) = 3 of the stand-in's 5 campaigns
        wall.preload("app", "project", "campaign", 2, 0, listener);
        assertEquals("finish 3", nextEvent());
        assertTrue(wall.isReady());
    }
    
    @Test
    public void preloadFailsWithTheServersMessageOrWhenUnreachable()
    {
        // An empty app id makes the stub answer with an error body, which HttpUtil turns into the
        // IOException message that SDK hands to onLoadFailed.
        wall.preload("", "project", "campaign", listener);
        assertEquals("failed app id is empty", nextEvent());
        assertFalse(wall.isReady());
        
        stub.stop();
        // Past the throttle again, so the next preload is accepted and fails to connect instead of
        // being dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        wall.preload("app", "project", "campaign", listener);
        // Only the prefix is checked, since the connection error text depends on the platform.
        assertTrue(nextEvent().startsWith("failed "));
    }
    
    @Test
    public void secondPreloadWithinAMinuteIsDropped()
    {
        wall.preload("app", "project", "campaign", listener);
        assertEquals("finish 5", nextEvent());
        
        // an accepted preload clears the items until its answer comes; a dropped one keeps them
        wall.preload("app", "project", "campaign", 1, 0, listener);
        // Still within the minute of the first preload, so the five items it loaded remain.
        assertTrue(wall.isReady());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        // 59 seconds after the accepted preload: still inside the minute, so it is dropped again.
        wall.preload("app", "project", "campaign", 1, 0, listener);
        assertTrue(wall.isReady());
        
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        wall.preload("app", "project", "campaign", 1, 0, listener);
        assertFalse(wall.isReady());
        // maxLoad 1 asks for (int)(1 * 1.5) = 1 campaign.
        assertEquals("finish 1", nextEvent());
        // The two dropped preloads produced no event of their own.
        assertTrue(events.isEmpty());
    }
    
    @Test
    public void showListsTheCampaignsWithIconsAndCloseReachesTheListener()
    {
        wall.preload("app", "project", "campaign", listener);
        assertEquals("finish 5", nextEvent());
        
        View view = show();
        assertEquals("Recommended Apps", ((TextView) view.findViewById(
            ViewIds.getId(WALL, "title"))).getText().toString());
        assertNotNull(view.findViewById(ViewIds.getId(WALL, "title_icon")));
        ListView list = view.findViewById(ViewIds.getId(WALL, "list"));
        assertEquals(5, list.getAdapter().getCount());
        WallAdapter.ViewHolder row = row(list, 1);
        assertEquals("Sky Weather", row.name.getText().toString());
        assertEquals("Hourly forecasts and rain alerts for where you are.",
            row.desc.getText().toString());
        // The icon arrives asynchronously through ImageLoader, so the test waits for its bitmap.
        idleUntil(() -> row.icon.getDrawable() != null);
        // The file is named by the MD5 of the icon URL and sits in the image folder under the
        // app's cache directory.
        File cached = new File(CachePaths.imageDir, FileNames.fromUrl(stub.url() + "/icons/2.png"));
        assertTrue(cached.isFile());
        assertEquals(new File(app.getCacheDir(), "image"), cached.getParentFile());
        
        view.findViewById(ViewIds.getId(WALL, "title_close_btn")).performClick();
        assertEquals("close", nextEvent());
    }
    
    @Test
    public void rowTapOpensTheStoreAndTheStoredReferrerIsUsedNextTime()
    {
        wall.preload("app", "project", "campaign", listener);
        assertEquals("finish 5", nextEvent());
        ListView list = show().findViewById(ViewIds.getId(WALL, "list"));
        // Position 2 is the third campaign, id 3 with package com.example.notes; with no referrer
        // stored yet, the store URL carries none.
        list.performItemClick(list.getChildAt(2), 2, 0);
        assertEquals("market://details?id=com.example.notes", nextStoreUrl());
        final ReferRecordDao records = ReferRecordDao.getInstance(DbHelper.getInstance(app));
        // The click is reported on ClickManager's own thread, so the test waits until the referrer
        // row appears.
        idleUntil(() -> !records.queryAll().isEmpty());
        assertEquals(1, stub.clicks());
        assertEquals(3, records.queryAll().get(0).getCampaignId());
        
        // Leaves the throttle window so the reload is accepted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        wall.preload("app", "project", "campaign", listener);
        // the shown list follows the wall's items without another show(): empty while loading
        assertEquals(0, list.getCount());
        assertEquals("finish 5", nextEvent());
        // Lets the list lay out the new rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Quick Notes", row(list, 0).name.getText().toString());
        assertEquals("Block Puzzle", row(list, 1).name.getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The stored referrer utm_source=adnet&utm_campaign=3 is appended URL-encoded, with = as
        // %3D and & as %26.
        assertEquals("market://details?id=com.example.notes"
            + "&referrer=utm_source%3Dadnet%26utm_campaign%3D3", nextStoreUrl());
        // Gives any click report time to reach the stub; the count staying at 1 shows that a tap
        // with a stored referrer is not reported again.
        sleep(300);
        assertEquals(1, stub.clicks());
    }
    
    /** The wall in an Activity's window, laid out. */
    private View show()
    {
        View view = wall.show();
        // A view already in a window is reused as it is, since adding it to a second parent would
        // throw.
        if (view.getParent() == null)
        {
            Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }
    
    private String nextStoreUrl()
    {
        return shadowOf(app).getNextStartedActivity().getData().toString();
    }
    
    /** A shown row's views, as the adapter keeps them. */
    private static WallAdapter.ViewHolder row(ListView list, int position)
    {
        // The position is a child index among laid-out rows, not an adapter position.
        return (WallAdapter.ViewHolder) list.getChildAt(position).getTag();
    }
    
    private String nextEvent()
    {
        idleUntil(() -> !events.isEmpty());
        // Removes the oldest event, so each event is checked once and in order.
        return events.remove(0);
    }
    
    /** Runs the main looper while the SDK's threads work, for up to ten seconds. */
    private static void idleUntil(BooleanSupplier done)
    {
        // Each round delivers whatever the workers have posted, then sleeps 10 ms so they can run.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
    
    private static void sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            // Rethrown as an AssertionError so callers, lambdas included, need not declare
            // InterruptedException.
            throw new AssertionError(e);
        }
    }
}
