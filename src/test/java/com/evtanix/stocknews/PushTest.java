/*
 * Exercises the push path end to end against a local PushServer on port 8887. The app's push
 * client binds, the server pushes messages, and the app's receiver posts notifications, stores
 * messages and sends feedback. Robolectric does not run services on its own, so runStartedServices
 * does the host's part, and until() calls it on every poll so intents the app starts during a wait
 * reach their service before the condition is checked. server.received(type) lists the messages
 * the server got of each type, and last() waits for one. The connection is closed on teardown
 * before the server stops.
 */
package com.evtanix.stocknews;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.android.common.net.CommunicationManager;
import com.evtanix.android.push.test.TestActivity;
import com.evtanix.android.push.test.TestMessageReceiver;
import com.evtanix.android.pushservice.PushService;
import com.evtanix.android.pushservice.message.PushMessage;
import com.evtanix.stocknews.db.DBOperator;
import com.evtanix.stocknews.entity.PushMsgInfo;
import com.evtanix.stocknews.receiver.PushMessageReceiver;
import com.evtanix.stocknews.runtimemanager.RuntimeManager;
import com.evtanix.stocknews.tools.CommonUtil;
import com.evtanix.stocknews.tools.SPConfig;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static final String URL = "http://news.example/article/a1.html";
    private Application app;
    private PushServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new PushServer();
        server.start(8887);
    }

    @After
    public void tearDown() throws Exception {
        // A test that never starts the client leaves the connection manager null, hence the check.
        if (CommunicationManager.getInstance().getmConnectionManager() != null) {
            CommunicationManager.getInstance().getmConnectionManager().disconnectServer();
        }
        server.stop();
    }

    /** The host's part: creates the push service the app started, and runs the receiver's start commands. */
    private void runStartedServices() {
        // Drains every pending started-service intent. PushService is only created, while the two
        // receivers are also given a start command. Intents for any other component are taken off
        // the queue and dropped.
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            String name = i.getComponent().getClassName();
            if (name.equals(PushService.class.getName())) {
                Robolectric.buildService(PushService.class, i).create();
            } else if (name.equals(PushMessageReceiver.class.getName())) {
                Robolectric.buildService(PushMessageReceiver.class, i).create().startCommand(0, 1);
            } else if (name.equals(TestMessageReceiver.class.getName())) {
                Robolectric.buildService(TestMessageReceiver.class, i).create().startCommand(0, 1);
            }
        }
    }

    /**
     * Running the started services before each check lets messages that arrive during the wait be
     * handled inside it.
     */
    private void until(BooleanSupplier cond) throws InterruptedException {
        AppTestSupport.waitUntil(() -> {
            runStartedServices();
            return cond.getAsBoolean();
        });
    }

    /**
     * Waits for at least one message of the type, then returns the most recent. If one is already
     * there it returns at once without waiting for a newer one, so two calls in a row give the
     * same message.
     */
    private Map<String, String> last(String type) throws InterruptedException {
        until(() -> !server.received(type).isEmpty());
        List<Map<String, String>> l = server.received(type);
        return l.get(l.size() - 1);
    }

    private List<Notification> notifications() {
        // All notifications the app has posted and not cancelled, in the order the shadow holds
        // them.
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** Starts the app the way the launcher does, until its push client has bound. */
    private Map<String, String> launch() throws InterruptedException {
        // Launches as the launcher does; the push client's bind is what the returned map holds.
        Robolectric.buildActivity(StartActivity.class).setup();
        return last("bind");
    }

    @Test
    public void launchBindsWithAppIdAndDeviceUid() throws Exception {
        Map<String, String> bind = launch();
        // The bind carries app id 83 and the device's default uid as UID.
        assertEquals("83", bind.get("APPID"));
        assertEquals(CommonUtil.getDefaultUid(app), bind.get("UID"));
    }

    @Test
    public void pushedMessageNotifiesAndItsTapOpensTheArticle() throws Exception {
        launch();
        // server.push returns the id it gave the pushed message.
        String id = server.push("83", "Market opens", URL);
        until(() -> notifications().size() == 1);
        // The message is acknowledged with a feedback of KIND PR and is stored under its id.
        assertEquals("PR", last("feedback").get("KIND"));
        assertTrue(new DBOperator(app).isExistPush(id));
        // The custom content view is inflated into a throwaway FrameLayout so its text can be
        // read.
        View view = notifications().get(0).contentView.apply(app, new FrameLayout(app));
        assertEquals("Market opens", ((TextView) view.findViewById(R.id.tvContent)).getText().toString());

        // The tap's pending intent opens MainActivity with from=push. MainActivity, set up with
        // it, goes straight on to NewsDetailActivity with the pushed URL.
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("push", tap.getStringExtra("from"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(URL, detail.getStringExtra("newsUrl"));
    }

    @Test
    public void sameIdNotifiesOnceAndSwitchOffShowsNothing() throws Exception {
        launch();
        // The same id 7 is pushed twice: both copies get feedback, but only one notification is
        // posted.
        server.push("83", "7", "Once", URL);
        server.push("83", "7", "Once", URL);
        until(() -> server.received("feedback").size() == 2);
        assertEquals(1, notifications().size());

        // A message with no APPMSG, delivered straight to the receiver, posts nothing and is not
        // stored, yet it is still acknowledged.
        PushMessage bare = new PushMessage(); // a message without its APPMSG part, as the push client hands it on
        bare.setAppId("83");
        bare.setMsg("{\"TYPE\":\"pushmsg\",\"ID\":\"8\",\"APPID\":\"83\",\"CODE\":0,\"DESC\":\"No link\"}");
        Robolectric.buildService(PushMessageReceiver.class, new Intent(app, PushMessageReceiver.class)
                .putExtra("callbackaction", "callbackaction_pushmsg").putExtra("callbackmsg", bare)).create().startCommand(0, 1);
        assertEquals(1, notifications().size());
        assertFalse(new DBOperator(app).isExistPush("8"));
        until(() -> server.received("feedback").size() == 3); // its receipt is still sent

        // Clearing is_rev_push_all in hexin_preference mutes pushes: the next one is acknowledged
        // but neither shown nor stored.
        SPConfig.saveBooleanSPValue(app, "hexin_preference", "is_rev_push_all", false);
        String id = server.push("83", "Muted", URL);
        until(() -> server.received("feedback").size() == 4);
        assertEquals(1, notifications().size());
        assertFalse(new DBOperator(app).isExistPush(id));
    }

    @Test
    public void pushMsgListShowsDatesPagesEmptyViewAndOpensArticle() throws Exception {
        launch();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_msg).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PushMsgActivity.class.getName(), open.getComponent().getClassName());
        PushMsgActivity a = Robolectric.buildActivity(PushMsgActivity.class, open).setup().get();
        // With no stored messages, the empty view shows.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_no_data).getVisibility());

        // Stores one older message, twenty newer ones from n10 to n29 and one for another user.
        // The activity is built again so it reads the rows at setup.
        DBOperator db = new DBOperator(app);
        String uid = RuntimeManager.getInstance().getUserId();
        db.insertPush("old", "Old news", URL + "?old", "2024-05-20 08:00:00", uid);
        for (int i = 10; i < 30; i++) {
            db.insertPush("n" + i, "News " + i, URL + "?" + i, "2024-05-21 09:" + i + ":00", uid);
        }
        db.insertPush("x", "Not mine", URL, "2024-05-22 08:00:00", "another-user");
        a = Robolectric.buildActivity(PushMsgActivity.class, open).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.ll_no_data).getVisibility());
        PullToRefreshListView ptr = a.findViewById(R.id.ptrlv_pushmsg);
        ListView list = ptr.getRefreshableView();
        List<PushMsgInfo> rows = ((PushMsgActivity.PushMsgAdapter) ((HeaderViewListAdapter) list.getAdapter())
                .getWrappedAdapter()).getDatas();
        // The first page holds 21 rows: a date row and the twenty newest messages, newest first.
        // The older message and the other user's message are absent.
        assertEquals(21, rows.size());
        assertEquals("2024-05-21 News 29 News 28", row(rows, 0) + " " + row(rows, 1) + " " + row(rows, 2));

        for (int i = 0; i < 10; i++) {
            // Scrolling to the end lets the later pull be taken as a pull-up at the list's end.
            list.scrollListBy(list.getHeight()); // the user scrolls to the end
        }
        long t = SystemClock.uptimeMillis(); // the finger pulls the list's end up
        // Twenty-one touch events: a down at y=400, moves every 20 pixels, and an up at y=0, so
        // the finger travels 400 pixels upward.
        for (int y = 400; y >= 0; y -= 20) {
            int action = y == 400 ? MotionEvent.ACTION_DOWN : y == 0 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
        }
        // The pull loads the next page, which adds two rows: a date row for the older day and Old
        // news.
        until(() -> rows.size() == 23);
        assertEquals("2024-05-20 Old news", row(rows, 21) + " " + row(rows, 22));

        // Position 0 is the list's header frame and 1 is the date row, so position 2 is News 29,
        // whose URL ends in ?29.
        list.performItemClick(null, 2, 0); // after the list's header frame and the date row
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(URL + "?29", detail.getStringExtra("newsUrl"));
    }

    private static String row(List<PushMsgInfo> rows, int i) {
        // Rows with showType 0 are date rows and give their date; other rows give their title.
        return rows.get(i).getShowType() == 0 ? rows.get(i).getDate() : rows.get(i).getTitle();
    }

    @Test
    public void testScreenButtonsReachTheServer() throws Exception {
        // The push library's own test screen; its start button binds a client with UID 1234 and
        // app id 56.
        TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().get();
        a.findViewById(com.evtanix.android.push.R.id.start).performClick();
        assertEquals("1234", last("bind").get("UID")); // the receiver rebinds the saved client once connected
        // last returns the same bind as the line above without waiting again.
        assertEquals("56", last("bind").get("APPID"));
        String pushed = server.push("56", "Test message", URL);
        assertEquals(pushed, last("feedback").get("ID")); // received
        // String.valueOf keeps the check from failing on a null toast text while no toast has been
        // shown yet.
        until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Test message")); // and shown
        // The bind count is taken before the buttons are pressed, so the wait below ends only on
        // the bind that bind's click sends. Each later last() call then waits for its own message
        // type.
        int binds = server.received("bind").size();
        for (int id : new int[] {com.evtanix.android.push.R.id.bind, com.evtanix.android.push.R.id.unbind,
                com.evtanix.android.push.R.id.addTag, com.evtanix.android.push.R.id.deltag}) {
            a.findViewById(id).performClick();
        }
        until(() -> server.received("bind").size() > binds);
        assertEquals("56", last("unbind").get("APPID"));
        assertEquals("12", last("addtags").get("TAGS"));
        assertEquals("12,34212", last("deltags").get("TAGS"));
    }
}
