/*
 * Drives the push settings screen against a stub news server that is started fresh for each test.
 * Navigation uses SettingsTest's launch, open, follow and press helpers. Each toggle test checks
 * three things together: the toast the screen shows, the subscriptions the server holds for the
 * current user, and the rows in the local database. The other tests feed a pushed message straight
 * into PushMessageReceiver to check the master switch. They also call an article page's JavaScript
 * bridge, which opens these settings for one column and answers the page's callback once the user
 * leaves.
 */
package com.evtanix.stocknews;

import static com.evtanix.stocknews.AppTestSupport.waitUntil;
import static com.evtanix.stocknews.SettingsTest.follow;
import static com.evtanix.stocknews.SettingsTest.launch;
import static com.evtanix.stocknews.SettingsTest.open;
import static com.evtanix.stocknews.SettingsTest.press;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.evtanix.android.pushservice.message.PushMessage;
import com.evtanix.stocknews.db.DBOperator;
import com.evtanix.stocknews.receiver.PushMessageReceiver;
import com.evtanix.stocknews.runtimemanager.RuntimeManager;
import com.evtanix.stocknews.view.HexinToggle;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.NewsServer;

/** Push settings, from the slide menu and from an article page's queryOrSetPushStatus call. */
@RunWith(RobolectricTestRunner.class)
public class PushSettingsTest {
    /**
     * Replaced partway through aRefusalByTheServerIsToldAndTheToggleGoesBack, so stop() always
     * stops whichever server is current at the end.
     */
    private NewsServer server;

    @Before
    public void start() throws Exception {
        server = AppTestSupport.startNews();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * getChildAt counts only the child views the list has laid out, so the row asked for must be
     * on screen; row 0 is the first column the list shows.
     */
    private static HexinToggle rowToggle(Activity push, int row) {
        ListView list = (ListView) push.findViewById(R.id.lv_columns);
        return (HexinToggle) list.getChildAt(row).findViewById(R.id.toggle_item);
    }

    /**
     * The toast record is reset before the action, so a toast from an earlier step cannot satisfy
     * the wait. The extra 100 ms settle lets work that follows the toast finish before the text is
     * read. Only the latest toast's text is returned, so if the action shows several toasts, only
     * the last counts.
     */
    private static String toastAfter(Runnable action) throws Exception {
        ShadowToast.reset();
        action.run();
        waitUntil(() -> ShadowToast.shownToastCount() > 0);
        AppTestSupport.settle(100);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Read at each call from the RuntimeManager singleton; the server's subscriptions and the
     * local push list are both keyed by this id.
     */
    private static String user() {
        return RuntimeManager.getInstance().getUserId();
    }

    @Test
    public void rowTogglesSwitchTheColumnOnTheServerAndLocally() throws Exception {
        Activity push = open(launch(), R.id.menu_push);
        String rows = AppTestSupport.texts(push.findViewById(R.id.lv_columns));
        // The list shows the pushable columns only: Macro Watch with its subtitle on the next line
        // and Stock Track, but no Fund. The message argument prints the list's text if the check
        // fails.
        assertTrue(rows, rows.contains("Macro Watch\nDaily macro") && rows.contains("Stock Track") && !rows.contains("Fund"));
        assertFalse(rowToggle(push, 0).isChecked());

        // The first press subscribes: the success toast, macro_101 on the server and in the local
        // list, and the toggle on.
        assertEquals(push.getString(R.string.pushon_succeed), toastAfter(() -> press(rowToggle(push, 0))));
        assertTrue(server.push(user()).contains("macro_101"));
        assertTrue(new DBOperator(push).queryMyPushListId(user()).contains("macro_101"));
        assertTrue(rowToggle(push, 0).isChecked());

        // A second press on the same row undoes all three.
        assertEquals(push.getString(R.string.pushoff_succeed), toastAfter(() -> press(rowToggle(push, 0))));
        assertTrue(server.push(user()).isEmpty());
        assertTrue(new DBOperator(push).queryMyPushListId(user()).isEmpty());
        assertFalse(rowToggle(push, 0).isChecked());
    }

    @Test
    public void aRefusalByTheServerIsToldAndTheToggleGoesBack() throws Exception {
        Activity push = open(launch(), R.id.menu_push);
        // Since the launch fetched the list, the server has stopped taking pushes for Macro Watch
        server.stop();
        // The replacement server serves an empty article list, the same site, and the same columns
        // with the first "'push':true" turned into false. Single quotes are swapped for double
        // quotes to give valid JSON.
        File dir = Files.createTempDirectory("news").toFile();
        Files.write(new File(dir, "articles.json").toPath(), "[]".getBytes());
        Files.write(new File(dir, "columns.json").toPath(),
                AppTestSupport.COLUMNS.replaceFirst("'push':true", "'push':false").replace('\'', '"').getBytes("UTF-8"));
        Files.write(new File(dir, "site.json").toPath(), AppTestSupport.SITE.replace('\'', '"').getBytes("UTF-8"));
        server = NewsServer.start(dir, 80);

        // The server now refuses the column, so the screen shows the unpushable toast, puts the
        // toggle back off and stores nothing.
        assertEquals(push.getString(R.string.push_column_unpushable), toastAfter(() -> press(rowToggle(push, 0))));
        assertFalse(rowToggle(push, 0).isChecked());
        assertTrue(new DBOperator(push).queryMyPushListId(user()).isEmpty());
    }

    /**
     * Builds the intent the receiver gets for a pushed message: the receiver action, the pushmsg
     * callback action, and a PushMessage for app id 83. Its single-quoted JSON body carries the
     * given ID, a description and an APPMSG whose URL points at an article.
     */
    private static Intent pushIntent(Context context, String id) {
        PushMessage msg = new PushMessage();
        msg.setAppId("83");
        msg.setMsg("{'TYPE':'pushmsg','ID':'" + id + "','APPID':'83','CODE':0,'DESC':'Rates held','APPMSG':{'URL':"
                + "'http://news.example/article/a1.html'}}");
        // as the push client's ConnectionManager hands a pushed message to the receiver named at bind
        return new Intent("com.evtanix.android.push.action.receiver1").setClass(context, PushMessageReceiver.class)
                .putExtra("callbackaction", "callbackaction_pushmsg").putExtra("callbackmsg", msg);
    }

    @Test
    public void theMasterToggleDecidesWhetherPushesAreShown() throws Exception {
        Activity push = open(launch(), R.id.menu_push);
        NotificationManager nm = (NotificationManager) push.getSystemService(Context.NOTIFICATION_SERVICE);
        HexinToggle all = (HexinToggle) push.findViewById(R.id.toggle_all);
        // The master toggle starts checked.
        assertTrue(all.isChecked());

        // Switched off, a pushed message posts no notification and is not stored.
        press(all);
        // startCommand(0, 1) runs the receiver's onStartCommand with no flags and start id 1, as
        // if the intent had been sent with startService.
        Robolectric.buildService(PushMessageReceiver.class, pushIntent(push, "settings-off")).create().startCommand(0, 1);
        assertEquals(0, shadowOf(nm).size());
        assertFalse(new DBOperator(push).isExistPush("settings-off"));

        // Switched back on, the next message posts one notification and is stored.
        press(all);
        Robolectric.buildService(PushMessageReceiver.class, pushIntent(push, "settings-on")).create().startCommand(0, 1);
        assertEquals(1, shadowOf(nm).size());
        assertTrue(new DBOperator(push).isExistPush("settings-on"));
    }

    @Test
    public void thePageAsksToPushItsColumnAndLeavingAnswersWithTheState() throws Exception {
        MainActivity main = launch();
        ListView feed = ((PullToRefreshListView) main.findViewById(R.id.ptrlistView)).getRefreshableView();
        // Waits until the feed has loaded and position 1 holds a JrtjNews item, the one that is
        // clicked next.
        waitUntil(() -> feed.getCount() > 1 && feed.getItemAtPosition(1) instanceof com.evtanix.stocknews.entity.JrtjNews);
        feed.performItemClick(feed.getChildAt(1), 1, 0); // Rates held steady, column macro_101
        Activity article = follow(main);
        WebView web = (WebView) article.findViewById(R.id.wv_news_detail);
        // the page's script calls the bridge through the "android" interface
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        // setAccessible lets the reflective call through even when the bridge's class is not
        // public.
        Method call = bridge.getClass().getMethod("onActionEvent", String.class);
        call.setAccessible(true);
        // The payload is a JSON array holding one message. Its data field is itself a JSON string
        // with tag "1" and listId macro_101, and its callbackId cb7 must come back in the page's
        // answer.
        call.invoke(bridge, "[{\"handlerName\":\"queryOrSetPushStatus\",\"callbackId\":\"cb7\","
                + "\"data\":\"{\\\"tag\\\":\\\"1\\\",\\\"listId\\\":\\\"macro_101\\\"}\"}]");

        // The bridge answers by starting the push settings with the column in the listid extra.
        Intent next = shadowOf(article).getNextStartedActivity();
        assertEquals("macro_101", next.getStringExtra("listid"));
        ActivityController<PushSettingActivity> c = Robolectric.buildActivity(PushSettingActivity.class, next).setup();
        // Opened with that listid, the screen subscribes the column on the server and shows row 0
        // as checked.
        waitUntil(() -> server.push(user()).contains("macro_101") && rowToggle(c.get(), 0).isChecked());

        // The title's back area is clicked, then the activity is run through pause, stop and
        // destroy. After that the page has been sent JavaScript carrying responseId cb7 and
        // responseCode "1".
        c.get().findViewById(R.id.title_container_left).performClick();
        c.pause().stop().destroy();
        AppTestSupport.settle(100);
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("\"responseId\":\"cb7\"") && js.contains("\"responseCode\":\"1\""));
    }
}
