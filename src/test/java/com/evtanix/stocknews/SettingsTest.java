/*
 * Tests the settings, font and about screens reached from the slide menu, against a stub news
 * server started for each test. It also provides the static navigation helpers that
 * PushSettingsTest imports. Robolectric records a started activity but does not create it, so
 * follow takes the next started intent and builds that activity, and every step through the
 * screens happens by hand. The checks read views, stored preferences, toasts, dialogs and the
 * feedback agent's counter.
 */
package com.evtanix.stocknews;

import static com.evtanix.stocknews.AppTestSupport.waitUntil;
import static com.evtanix.stocknews.AppTestSupport.written;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.db.DBOperator;
import com.evtanix.stocknews.entity.AskInfo;
import com.evtanix.stocknews.tools.SPConfig;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.NewsServer;

/** Settings, font and about, reached from the slide menu of the launched app. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private NewsServer server;

    @Before
    public void start() throws Exception {
        server = AppTestSupport.startNews();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Runs the launch screen (questionnaire already done) until it opens MainActivity. */
    static MainActivity launch() throws Exception {
        // Marks the questionnaire as finished, so the launch goes to MainActivity rather than to
        // the questionnaire.
        SPConfig.saveBooleanSPValue(RuntimeEnvironment.getApplication(), "hexin_preference", "is_finished_question", true);
        File pushable = new File(MyApplication.FILES_PATH, MyApplication.PUSH_ABLE_COLUMN_LIST);
        // Deleting the pushable-column file makes the wait below end only on this launch's copy,
        // not on one left by an earlier test.
        pushable.delete();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitUntil(() -> written(pushable));
        // Advances the main looper by the launch screen's jump delay, so its delayed start of
        // MainActivity runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StartActivity.JUMP_DELAY_MILLIS));
        return (MainActivity) follow(start);
    }

    /** Clicks the view and sets up the activity that the click started. */
    static Activity open(Activity from, int viewId) throws Exception {
        from.findViewById(viewId).performClick();
        return follow(from);
    }

    @SuppressWarnings("unchecked")
    static Activity follow(Activity from) throws Exception {
        // Takes the intent off the shadow's queue, so a second call needs a second start. A step
        // that started nothing fails with "nothing started".
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        return Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next)
                .setup().get();
    }

    /** A finger press on a HexinToggle, which flips it. */
    static void press(View toggle) {
        // Sends only an ACTION_DOWN at (5, 5), with no ACTION_UP.
        long now = SystemClock.uptimeMillis();
        toggle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
    }

    static int background(Activity a, int viewId) {
        // The view's background must be a ColorDrawable, or the cast throws.
        return ((ColorDrawable) a.findViewById(viewId).getBackground()).getColor();
    }

    @Test
    public void nightModeRecoloursOpenScreensAndIsKeptForTheNextStart() throws Exception {
        MainActivity main = launch();
        Activity setting = open(main, R.id.ll_setting_container);
        int day = main.getResources().getColor(R.color.bg_color_top), night = main.getResources().getColor(R.color.bg_color_top_night);
        assertEquals(day, background(main, R.id.bg_title));

        // Night mode recolours both the open settings screen and the MainActivity already behind
        // it.
        press(setting.findViewById(R.id.modeToggle));
        assertEquals(night, background(main, R.id.bg_title));
        assertEquals(night, background(setting, R.id.rlTopbar));

        // The next start: a new process begins in day theme and MyApplication reads the stored mode
        ThemeManager.setCurrentTheme(ThemeManager.DAY);
        RuntimeEnvironment.getApplication().onCreate();
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(night, background(next, R.id.bg_title));
    }

    @Test
    public void fontChoicesAreExclusiveStoredAndShownInTheLabel() throws Exception {
        Activity setting = open(launch(), R.id.ll_setting_container);
        TextView label = (TextView) setting.findViewById(R.id.tvFontSize);
        // The label starts at 中, with the normal size checked.
        assertEquals("中", label.getText().toString());
        setting.findViewById(R.id.rlFont).performClick();
        // Peeked before follow consumes it, because the request intent is needed to send the
        // result back.
        Intent request = shadowOf(setting).peekNextStartedActivityForResult().intent;
        Activity font = follow(setting);
        CheckBox big = (CheckBox) font.findViewById(R.id.cbBig), normal = (CheckBox) font.findViewById(R.id.cbNormal),
                small = (CheckBox) font.findViewById(R.id.cbSmall);
        assertTrue(normal.isChecked());

        big.performClick();
        assertTrue(big.isChecked() && !normal.isChecked() && !small.isChecked());
        small.performClick();
        assertTrue(small.isChecked() && !normal.isChecked() && !big.isChecked());
        // Checking one box clears the other two, and the last choice is stored as "small" under
        // font_size.
        assertEquals("small", SPConfig.getStringSPValue(font, "hexin_preference", "font_size", ""));

        font.findViewById(R.id.bBack).performClick();
        assertTrue(font.isFinishing());
        // Robolectric does not deliver results between activities, so the font screen's result
        // code and intent are passed back by hand; the label then reads 小.
        shadowOf(setting).receiveResult(request, shadowOf(font).getResultCode(), shadowOf(font).getResultIntent());
        assertEquals("小", label.getText().toString());
    }

    @Test
    public void updateCheckTellsNoUpdateAndShowsTheDialogForOne() throws Exception {
        Activity setting = open(launch(), R.id.ll_setting_container);
        setting.findViewById(R.id.rlAutoUpdate).performClick();
        // With no test response set, the check shows the already-new toast and no dialog.
        assertEquals(setting.getString(R.string.already_new), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A non-null response makes the check show the update dialog. It is cleared in finally so
        // later tests get the no-update path again even if the assertion fails.
        UmengUpdateAgent.setTestResponse(new UpdateResponse());
        try {
            setting.findViewById(R.id.rlAutoUpdate).performClick();
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        } finally {
            UmengUpdateAgent.setTestResponse(null);
        }
    }

    @Test
    public void feedbackOpensTheFeedbackService() throws Exception {
        Activity setting = open(launch(), R.id.ll_setting_container);
        // The agent's started counter must go up by exactly one for one click.
        int before = FeedbackAgent.started;
        setting.findViewById(R.id.rlFeedback).performClick();
        assertEquals(before + 1, FeedbackAgent.started);
    }

    @Test
    public void clearCacheEmptiesTheCacheAndTheAskHistory() throws Exception {
        MainActivity main = launch();
        // A 2048-byte cache file and one ask history row make sure there is something to clear, so
        // the size label is not 0B.
        Files.write(new File(main.getCacheDir(), "page.html").toPath(), new byte[2048]);
        DBOperator db = new DBOperator(main);
        db.insertAskHistory(new AskInfo("question", "2026-12-15 10:00:00", AskInfo.TYPE_QUESTION));
        Activity setting = open(main, R.id.ll_setting_container);
        TextView size = (TextView) setting.findViewById(R.id.tvCacheSize);
        assertNotEquals("0B", size.getText().toString());

        setting.findViewById(R.id.rlClearCache).performClick();
        // The label reaching 0B marks the end of the clearing, after which the cache directory and
        // the ask history are both empty.
        waitUntil(() -> "0B".equals(size.getText().toString()));
        assertEquals(0, setting.getCacheDir().list().length);
        assertTrue(db.queryAskInfos().isEmpty());
    }

    @Test
    public void aboutShowsTheVersionAndTellsThatNoBrowserOpensTheWebsite() throws Exception {
        // The about screen shows V1.0. Clicking its website row, with nothing to handle the link,
        // shows the no_browser toast and starts no activity.
        Activity about = open(open(launch(), R.id.ll_setting_container), R.id.rlAbout);
        assertTrue(about instanceof AboutActivity);
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.textView2)).getText().toString());
        about.findViewById(R.id.relativeLayout1).performClick();
        assertEquals(about.getString(R.string.no_browser), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(about).getNextStartedActivity());
    }
}
