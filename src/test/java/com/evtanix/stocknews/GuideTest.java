/*
 * Drives the two swipe-through intro activities under Robolectric. Each test builds the activity
 * and finds its ViewPager. pageThrough then swipes twice with fake drags. It checks the page index
 * after the first swipe. After the second swipe, past the last image, it checks that MainActivity
 * was started and that the activity is finishing.
 */
package com.evtanix.stocknews;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.evtanix.stocknews.view.PageIndex;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The guide and introduction pages (nothing in the app starts them, so they are started directly). */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    /**
     * Drags by dx twice within one fake drag, so each swipe moves two thirds of the width; a
     * negative dx moves toward the next page.
     */
    private static void swipe(ViewPager pager, float dx) throws Exception {
        pager.beginFakeDrag();
        pager.fakeDragBy(dx);
        pager.fakeDragBy(dx);
        pager.endFakeDrag();
        // Idles the main looper for a second so the settle scroll that endFakeDrag begins can run
        // before the current item is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll(); // the next frame: the page has settled
    }

    /** Swipes to the second image, then on past it; the page must open MainActivity and close. */
    private static void pageThrough(Activity a, ViewPager pager, PageIndex index) throws Exception {
        assertEquals(0, pager.getCurrentItem());
        swipe(pager, -pager.getWidth() / 3f);
        assertEquals(1, pager.getCurrentItem());
        if (index != null) {
            assertEquals(1, index.getCurrentPage());
        }
        // Nothing may start while the second page is shown; only a swipe past it opens
        // MainActivity.
        assertNull(shadowOf(a).getNextStartedActivity());
        swipe(pager, -pager.getWidth() / 3f);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void guidePagesWithItsIndexAndLeavesToMain() throws Exception {
        GuideAvtivity guide = Robolectric.buildActivity(GuideAvtivity.class).setup().get();
        PageIndex index = (PageIndex) guide.findViewById(R.id.guide_page_index);
        assertEquals(2, index.getPageCount());
        assertEquals(0, index.getCurrentPage());
        pageThrough(guide, (ViewPager) guide.findViewById(R.id.guide_view_pager), index);
    }

    @Test
    public void introductionPagesAndLeavesToMain() throws Exception {
        IntroductionActivity intro = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
        pageThrough(intro, (ViewPager) intro.findViewById(R.id.vpIntroduction), null);
    }
}
