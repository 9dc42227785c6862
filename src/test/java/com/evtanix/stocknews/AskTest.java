/*
 * Robolectric tests for the question screen, which is opened from the slide menu, run against a
 * stub news server that is started before each test and stopped after it. Small helpers read the
 * answer list and the remaining-question count from shared preferences. Another helper types and
 * sends a question, then either waits for the reply rows or just lets the screen settle. The tests
 * cover how the count falls and is shown again on the next visit, what happens with blank and
 * over-limit questions, the confirmation before clearing history, and the 30 questions added by a
 * successful share.
 */
package com.evtanix.stocknews;

import static com.evtanix.stocknews.AppTestSupport.texts;
import static com.evtanix.stocknews.AppTestSupport.waitUntil;
import static com.evtanix.stocknews.SettingsTest.launch;
import static com.evtanix.stocknews.SettingsTest.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.evtanix.stocknews.db.DBOperator;
import com.evtanix.stocknews.tools.SPConfig;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.NewsServer;

/** Asking questions (问股), reached from the slide menu. */
@RunWith(RobolectricTestRunner.class)
public class AskTest {
    /**
     * The reply the stub server gives; ask() treats a question as answered only when the list text
     * ends with this line followed by the forward-button label.
     */
    private static final String ANSWER = "Alpha shares jump：Up eight percent.";
    private NewsServer server;

    @Before
    public void start() throws Exception {
        server = AppTestSupport.startNews();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static ListView list(Activity ask) {
        return (ListView) ask.findViewById(R.id.listView1);
    }

    private static int remaining(Activity ask) {
        // The fallback of 10 applies while the key was never written, so a fresh install starts at
        // 10 and one answered question leaves 9.
        return SPConfig.getIntSPValue(ask, "hexin_preference", "ask_remainder_times", 10);
    }

    /** Types the question and sends it; waits for the answer when one is expected. */
    private static void ask(Activity ask, String question, boolean answered) throws Exception {
        // Captured before sending so the wait can require exactly two new rows: the question and
        // its answer.
        int count = list(ask).getCount();
        ((EditText) ask.findViewById(R.id.etContent)).setText(question);
        ask.findViewById(R.id.bSend).performClick();
        if (answered) {
            waitUntil(() -> list(ask).getCount() == count + 2 && texts(list(ask)).endsWith(ANSWER + "\n转发\n"));
        } else {
            // No reply is expected, so there is nothing to wait for; a fixed pause gives any row
            // that wrongly appears time to show before the caller counts rows.
            AppTestSupport.settle(500);
        }
    }

    @Test
    public void aQuestionGetsTheServersAnswerWhichIsShownAgainOnTheNextVisit() throws Exception {
        MainActivity main = launch();
        Activity ask = open(main, R.id.menu_ask);
        ask(ask, "Alpha shares jump?", true);
        assertEquals(9, remaining(ask));

        // A second open builds a new activity, so the 9 and the earlier question with its answer
        // must come from stored state, not from the first screen.
        Activity again = open(main, R.id.menu_ask);
        String shown = texts(list(again));
        assertTrue(shown, shown.contains("9") && shown.contains("Alpha shares jump?\n" + ANSWER));
    }

    @Test
    public void atZeroOrEmptyTheQuestionIsNotSentAndNoTimesShows() throws Exception {
        MainActivity main = launch();
        // Starting at 1 means the single answered question below brings the count to exactly 0.
        SPConfig.saveIntSPValue(main, "hexin_preference", "ask_remainder_times", 1);
        Activity ask = open(main, R.id.menu_ask);
        // Baselines, because rows and stored questions may already exist before this test asks
        // anything.
        int rows = list(ask).getCount(), stored = new DBOperator(ask).queryAskInfos().size();
        ask(ask, "   ", false);
        assertEquals(rows, list(ask).getCount());

        ask(ask, "Alpha shares jump?", true);
        assertEquals(0, remaining(ask));
        // At zero the question is still stored (stored + 2 counts both questions) but gets the
        // used-up message instead of an answer.
        ask(ask, "Rates held steady?", false);
        assertEquals(stored + 2, new DBOperator(ask).queryAskInfos().size());
        String shown = texts(list(ask));
        assertTrue(shown, shown.endsWith("Rates held steady?\n提问次数已用完，分享后可再得30次。\n"));
    }

    @Test
    public void clearingTheHistoryAsksFirst() throws Exception {
        Activity ask = open(launch(), R.id.menu_ask);
        ask(ask, "Alpha shares jump?", true);
        DBOperator db = new DBOperator(ask);
        int stored = db.queryAskInfos().size();

        // The positive button is the one that cancels here; the pause lets any wrongful delete
        // finish before the stored count is compared.
        ask.findViewById(R.id.llClear).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ask.getString(R.string.confirm_clear_ask_history), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // cancel
        AppTestSupport.settle(1500);
        assertEquals(stored, db.queryAskInfos().size());

        ask.findViewById(R.id.llClear).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // confirm
        waitUntil(() -> list(ask).getCount() == 1);
        assertTrue(db.queryAskInfos().isEmpty());
    }

    @Test
    public void aSuccessfulShareAddsQuestions() throws Exception {
        Activity ask = open(launch(), R.id.menu_ask);
        ask(ask, "Alpha shares jump?", true);
        int posts = UMSocialService.POSTS.size();

        ListView list = list(ask);
        // The last laid-out row is the answer row, whose forward button opens the share dialog.
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.bForward).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llShareToSinaWeibo).performClick();
        assertEquals(posts + 1, UMSocialService.POSTS.size());
        // 9 left after the question plus 30 granted by the share gives 39.
        assertEquals(9 + 30, remaining(ask));
        assertEquals(ask.getString(R.string.share_success_and_get_ask_times), ShadowToast.getTextOfLatestToast());
    }
}
