/*
 * Checks, under Robolectric, that LayoutInflater builds a view tree from an XML layout path and
 * gives each named view an id that ViewIds.getId looks up per layout. It also checks that
 * requested focus is applied and that a BlinkLayout toggles its blinkOn flag on the main looper. A
 * second test checks that include, merge and unknown-class layouts are refused with
 * InflateException and that the same inflater keeps working afterwards.
 */
package com.quarelix.nativesdk.adpack.appwall.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.InflateException;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutInflaterTest
{
    private static final String SAMPLE = "/layouts/sample.xml";
    
    /**
     * JUnit 4 creates a new test instance for each test method, so every test gets its own freshly
     * set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    
    @Test
    public void inflatesViewsByNameWithIdsFocusAndBlink()
    {
        ViewGroup root = (ViewGroup) new LayoutInflater(activity).inflate(SAMPLE, null);
        EditText field = root.findViewById(ViewIds.getId(SAMPLE, "field"));
        assertTrue(field.isFocused());
        // In the sample layout, the root's second child is a BlinkLayout whose first child is the
        // label TextView.
        BlinkLayout blink = (BlinkLayout) root.getChildAt(1);
        assertSame(blink.getChildAt(0), root.findViewById(ViewIds.getId(SAMPLE, "label")));
        assertTrue(blink.getChildAt(0) instanceof TextView);
        // A name that the layout does not define gives -1 instead of throwing.
        assertEquals(-1, ViewIds.getId(SAMPLE, "missing"));
        
        activity.setContentView(root);
        assertTrue(blink.blinkOn);
        // Each 500 ms of simulated time on the paused main looper flips blinkOn once: on, then
        // off, then on again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(blink.blinkOn);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(blink.blinkOn);
    }
    
    @Test
    public void rejectsIncludeMergeAndUnknownClasses()
    {
        LayoutInflater inflater = new LayoutInflater(activity);
        // fail(layout) names the layout that inflated without the expected exception.
        for (String layout : new String[] {"include", "nested_merge", "root_merge",
            "unknown_class"})
        {
            try
            {
                inflater.inflate("/layouts/" + layout + ".xml", null);
                fail(layout);
            }
            catch (InflateException expected)
            {
            }
        }
        // a failed inflate leaves the inflater usable
        assertTrue(inflater.inflate(SAMPLE, null) instanceof ViewGroup);
    }
}
