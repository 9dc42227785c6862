/*
 * Drives the app's web screens end to end against a news server stub that is started before each
 * test and stopped after it. A test reaches a screen in one of two ways: through the real start
 * path, where launch and then next read the intents the app started, or by building the activity
 * with the extras the home feed would pass. send plays the page script by calling the page's
 * "android" bridge object with a JSON message queue and then idling the main looper. answer reads
 * the bridge's reply for one callbackId from the last evaluated script. effect folds everything a
 * handler can leave behind (started screens, a shown dialog, preferences and analytics events)
 * into one string that the tests match against.
 */
package com.evtanix.stocknews;

import static android.os.Looper.getMainLooper;
import static com.evtanix.stocknews.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.stocknews.db.DBOperator;
import com.evtanix.stocknews.entity.JrtjNews;
import com.evtanix.stocknews.entity.SlideItemInfo;
import com.evtanix.stocknews.runtimemanager.RuntimeManager;
import com.evtanix.stocknews.share.ShareDialog;
import com.evtanix.stocknews.tools.SPConfig;
import com.umeng.socialize.controller.UMSocialService;
import com.wbtech.ums.UmsAgent;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

import stubs.backend.NewsServer;

/** Article and web pages: the article screen, the JS bridge's handlers, the browser, the questionnaire, preview, video, share. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {
    /**
     * Base for the article, picture and ad addresses used here. Pages under it get the bridge's
     * service; a page started from another host gets no answers, as the handler and browser tests
     * check.
     */
    private static final String NEWS = "http://news.example";
    private final Application app = RuntimeEnvironment.getApplication();
    private NewsServer server;
    /**
     * Shared counter that gives each row of the handler test a new callback id (cb1, cb2, ...). A
     * stale reply left by an earlier row then can never match the current id.
     */
    private int callbacks;

    @Before
    public void up() throws Exception {
        // Every test gets its own server, and down stops it, so no test sees another's server
        // state.
        server = startNews();
    }

    @After
    public void down() {
        server.stop();
    }

    /** The app's start: StartActivity, then the screen it opens after its delay (the questionnaire on first launch). */
    private <T extends Activity> T launch(Class<T> screen) throws Exception {
        // This flag decides where StartActivity goes: true leads to MainActivity, and false leads
        // to the questionnaire, as on a first launch.
        SPConfig.saveBooleanSPValue(app, "hexin_preference", "is_finished_question", screen == MainActivity.class);
        // setup takes StartActivity through create, start and resume, so its start-up work begins
        // here.
        Robolectric.buildActivity(StartActivity.class).setup();
        // StartActivity counts as ready once it has written the slide data cache. The main looper
        // is then moved three seconds on, past its start delay, so the next screen's intent gets
        // posted.
        waitUntil(() -> written(new File("/data/data/com.evtanix.stocknews/files/slidedata.txt")));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        return next(screen);
    }

    /** Opens the screen the app started last. */
    private <T extends Activity> T next(Class<T> screen) {
        // Drains the queue of started intents and keeps only the last one, so earlier intents
        // cannot hide the screen under test. An empty queue gives null, and the test then fails at
        // getComponent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
            intent = i;
        }
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from the exact intent the app sent, so it reads the extras the app
        // put in.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Depth-first search. The loop condition stops descending as soon as v itself matches, and
     * otherwise tries each child of a ViewGroup in order.
     */
    private static View find(View v, Predicate<View> p) {
        for (int i = 0; !p.test(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), p);
            if (f != null) {
                return f;
            }
        }
        // A matching v is returned ahead of its descendants, so the outermost match wins. A leaf
        // that fails the test gives null.
        return p.test(v) ? v : null;
    }

    /** An article as the home feed opens it. */
    private NewsDetailActivity article() {
        // These are the extras the feed passes. seq a1 and the column values appear again in the
        // handler rows' expected results, for example details_id:seq_a1 and column_name=Macro
        // Watch.
        return Robolectric.buildActivity(NewsDetailActivity.class, new Intent(app, NewsDetailActivity.class)
                .putExtra("newsUrl", NEWS + "/article/a1.html").putExtra("title", "Rates held steady").putExtra("seq", "a1")
                .putExtra("column_name", "Macro Watch").putExtra("listid", "macro_101")).setup().get();
    }

    private static JSONObject message(String handler, String callbackId, String data) throws Exception {
        // Single quotes become double quotes, so rows can write JSON inside Java strings without
        // escaping. data stays a string value, which also lets a test send a payload that is not
        // JSON.
        return new JSONObject().put("handlerName", handler).put("callbackId", callbackId).put("data", data.replace('\'', '"'));
    }

    /** Sends the message queue to the page's "android" object, as the page script does. */
    private static void send(WebView page, JSONObject... messages) throws Exception {
        // The bridge object is looked up by the name it was registered under. Its method is called
        // by reflection, and setAccessible allows the call even when the object's class is not
        // public.
        Object android = shadowOf(page).getJavascriptInterface("android");
        Method onActionEvent = android.getClass().getMethod("onActionEvent", String.class);
        onActionEvent.setAccessible(true);
        // All messages travel as one JSON array, exactly as one queued batch. Idling afterwards
        // runs whatever the handlers posted to the main thread before any result is read.
        onActionEvent.invoke(android, new JSONArray(Arrays.asList(messages)).toString());
        shadowOf(getMainLooper()).idle();
    }

    /** The answer last sent back to the page, if it went to this callbackId; else null. */
    private static Object answer(WebView page, String callbackId) throws Exception {
        // Only the last evaluated script can be seen. A handler that sends nothing leaves the
        // previous script in place, which is why the reply's id has to be checked.
        String js = shadowOf(page).getLastEvaluatedJavascript(), head = "_handleMessageFromNative(";
        if (js == null || !js.contains(head)) {
            return null;
        }
        // Takes the text between the head and the last ')'. For example, from
        // _handleMessageFromNative({"responseId":"cb2","responseData":{...}}); it parses the
        // object inside.
        JSONObject m = new JSONObject(js.substring(js.indexOf(head) + head.length(), js.lastIndexOf(')')));
        // A reply addressed to another id counts as no reply, so null comes back.
        return callbackId.equals(m.getString("responseId")) ? m.get("responseData") : null;
    }

    /**
     * Renders a JSONObject with its keys sorted, so two objects with the same entries compare
     * equal whatever their key order. Nested objects are not sorted. Anything else, null included,
     * goes through String.valueOf.
     */
    private static String sorted(Object json) throws Exception {
        if (!(json instanceof JSONObject)) {
            return String.valueOf(json);
        }
        Map<String, Object> m = new TreeMap<String, Object>();
        for (java.util.Iterator<String> k = ((JSONObject) json).keys(); k.hasNext();) {
            String key = k.next();
            m.put(key, ((JSONObject) json).get(key));
        }
        return m.toString();
    }

    /** What a handler did: screens started, a dialog (then cancelled), preferences written, analytics events. */
    private String effect(SharedPreferences sp, int events) {
        StringBuilder sb = new StringBuilder();
        // Each started screen becomes its simple class name followed by its extras sorted by key,
        // for example "PushSettingActivity listid=macro_101;". An intent with no component, such
        // as a view intent, is shown as its action and data instead.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
            String c = i.getComponent() == null ? "" : i.getComponent().getClassName();
            sb.append(c.isEmpty() ? i.getAction() + " " + i.getDataString() : c.substring(c.lastIndexOf('.') + 1));
            Bundle b = i.getExtras();
            for (String k : b == null ? new TreeSet<String>() : new TreeSet<String>(b.keySet())) {
                sb.append(' ').append(k).append('=').append(b.get(k));
            }
            sb.append(';');
        }
        // Only a dialog that is still showing is reported. It is dismissed with its negative
        // button before the preferences are read, so whatever the dismissal writes
        // (showDownloadDialogTime=1 in the rows) also appears in the result, and the dialog is not
        // counted again in the next row.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog && d.isShowing()) {
            sb.append("dialog ").append(shadowOf((AlertDialog) d).getTitle()).append(';');
            ((AlertDialog) d).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(getMainLooper()).idle();
        }
        // Preferences are listed sorted by key. The handler test clears them before each message,
        // so only what that message wrote shows up.
        for (Map.Entry<String, ?> e : new TreeMap<String, Object>(sp.getAll()).entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append(';');
        }
        // Appends only the analytics events recorded after the given count. An empty sublist
        // renders as "[]", which is dropped, so it adds nothing.
        return sb.append(UmsAgent.events.subList(events, UmsAgent.events.size()).toString().replace("[]", "")).toString();
    }

    @Test
    public void articleFromHomeFeedIsLoadedMarkedReadCollectedAndShared() throws Exception {
        // Position 1 is picked because 0 is the header; the search waits until some ListView holds
        // a news item at that position.
        MainActivity main = launch(MainActivity.class);
        View home = main.getWindow().getDecorView();
        Predicate<View> picks = v -> v instanceof ListView && ((ListView) v).getCount() > 1
                && ((ListView) v).getItemAtPosition(1) instanceof JrtjNews;
        waitUntil(() -> find(home, picks) != null);
        ListView feed = (ListView) find(home, picks);
        JrtjNews news = (JrtjNews) feed.getItemAtPosition(1); // 0 is the pull-to-refresh header
        DBOperator db = new DBOperator(app);
        // The read state moves from 0 to 1 only because the article is opened, so the check before
        // and after the click proves that opening marks it read.
        assertEquals(0, db.getJrtjReadState(news));
        feed.performItemClick(null, 1, 0);
        NewsDetailActivity detail = next(NewsDetailActivity.class);
        WebView page = detail.findViewById(R.id.wv_news_detail);
        // The detail screen builds the article address from the item's seq under the news base,
        // and registers the "android" bridge object on the page.
        assertEquals(NEWS + "/article/" + news.getSeq() + ".html", shadowOf(page).getLastLoadedUrl());
        assertNotNull(shadowOf(page).getJavascriptInterface("android"));
        assertEquals(1, db.getJrtjReadState(news));

        // Collect is a toggle: the first click stores the article, which the collection screen
        // then lists by title, and the second click removes it.
        View collect = detail.findViewById(R.id.tv_news_detail_collect);
        collect.performClick();
        assertTrue(db.isExistInCollect(news.getSeq()));
        main.findViewById(R.id.ll_collect_container).performClick();
        assertTrue(texts(next(CollectionActivity.class).getWindow().getDecorView()).contains(news.getTitle()));
        collect.performClick();
        assertFalse(db.isExistInCollect(news.getSeq()));

        // Posts are counted before sharing, so the one new post can be picked out by its index.
        int posts = UMSocialService.POSTS.size();
        detail.findViewById(R.id.title_container_right).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareDialog && share.isShowing());
        share.findViewById(R.id.llShareToSinaWeibo).performClick();
        assertEquals(posts + 1, UMSocialService.POSTS.size());
        // The shared text must carry the address the page loaded.
        assertTrue(UMSocialService.POSTS.get(posts).text.contains(shadowOf(page).getLastLoadedUrl()));
    }

    @Test
    public void eachHandlerDoesItsJobAndAnswersItsCallback() throws Exception {
        WebView page = article().findViewById(R.id.wv_news_detail);
        SharedPreferences sp = app.getSharedPreferences("hexin_preference", 0);
        // This is how effect reports the download dialog, by its title. It is expected in the two
        // rows that ask to open the other app, which the page info reports as not installed.
        String dialog = "dialog " + app.getString(R.string.download) + ";";
        // cancelled is the reply those two rows give after their dialog was dismissed:
        // showDialogTime is 1 here, where getInfo, with no dismissal yet, reports 0.
        String a2 = NEWS + "/article/a2.html", pic = NEWS + "/static/p1.png", cancelled = "{'showDialogTime':'1','isHexinInstalled':'false'}";
        // handler, data the page sends, what it does, its answer (null: none)
        String[][] rows = {
            {"executeAd", "{'statId':'s1','url':'" + NEWS + "/ad'}", "android.intent.action.VIEW " + NEWS + "/ad;", null},
            {"getInfo", "{'seq':'a1','title':'Page title','url':'" + NEWS + "/article/a1.html','imgUrls':['" + pic + "']}", "comment=;",
                "{'fontSize':'normal','comment':'','showDialogTime':'0','isHexinInstalled':'false'}"},
            {"showPic", "{'url':'" + pic + "'}", "PreviewPicActivity previewUrl=" + pic + ";", null},
            {"jumpToHexinApp", "{'stockname':'Alpha','stockcode':'600001'}", dialog + "showDownloadDialogTime=1;", cancelled},
            {"showBrowser", "{'url':'" + a2 + "'}", "BrowserActivity url=" + a2 + ";", null},
            {"jumpToNewsDetailActivity", "{'seq':'a2','url':'" + a2 + "','title':'Alpha shares jump'}",
                "NewsDetailActivity comment= newsUrl=" + a2 + " seq=a2 title=Alpha shares jump;", null},
            {"jse_query", "{'handlername':'SHOWPIC'}", "", "{'isSupported':'yes'}"},
            {"jse_queryall", "{}", "", new JSONArray(WebViewActivity.interfaceNames.keySet()).toString()},
            {"jumpToOtherApp", "{'packageName':'com.example.none','url':'" + NEWS + "/app'}", "android.intent.action.VIEW " + NEWS + "/app;", null},
            {"jumpToHexinAppBrowser", "{'browerUrl':'" + a2 + "','browerTitle':'A2'}", dialog + "showDownloadDialogTime=1;", cancelled},
            {"jumpToColumnDetail", "{'listId':'fund_201'}", "ColumnDetailsActivity column_name=Macro Watch listid=fund_201;", null},
            {"queryOrSetPushStatus", "{'tag':'0','listId':'macro_101'}", "", "{'pushStatus':'0'}"},
            {"queryOrSetPushStatus", "{'tag':'1','listId':'macro_101'}", "PushSettingActivity listid=macro_101;", null},
            {"jumpToMain", "{}", "questions_answer=_;", null},
            {"saveQuestionAnswers", "{'answer':'A:稳健'}", "questions_answer=A:稳健;", null},
            {"savePreSubListIds", "{'listids':['macro_101','stock_102']}", "questions_columns=macro_101,stock_102;", null},
            {"eventUpDownAndScroll", "{'eventid':1}", "object:details_seqclass.up,details_id:seq_a1,action_type:1,", null},
            {"eventJumpToRelation", "{'position':2,'seq':'a2','title':'Alpha shares jump'}",
                "object:details_seqclass.relation,order:2,details_id:seq_a1,action_type:1,", null},
        };
        for (String[] row : rows) {
            // Each row is sent twice. With an empty callbackId it must get no reply; with a new id
            // it must get the row's expected reply, or none where that column is null.
            for (String cb : new String[] {"", "cb" + ++callbacks}) {
                // Clearing preferences before every message also resets the dialog count, so the
                // second send of a row shows the download dialog again.
                sp.edit().clear().commit();
                int events = UmsAgent.events.size();
                send(page, message(row[0], cb, row[1]));
                String done = effect(sp, events);
                // An empty expected effect requires that nothing at all happened; otherwise the
                // effect only has to contain the row's text.
                assertTrue(row[0] + " did: " + done, row[2].isEmpty() ? done.isEmpty() : done.contains(row[2]));
                // A reply written starting with '[' is an array, namely jse_queryall's list of
                // handler names; every other reply is an object written with single quotes.
                Object answer = answer(page, cb), expected = cb.isEmpty() || row[3] == null ? null
                        : row[3].startsWith("[") ? new JSONArray(row[3]) : new JSONObject(row[3].replace('\'', '"'));
                assertEquals(row[0] + " " + cb, sorted(expected), sorted(answer));
            }
        }
        // The rows cover 17 distinct handlers, with queryOrSetPushStatus in two rows, so a handler
        // added to the table without a row here fails this count.
        assertEquals(17, WebViewActivity.interfaceNames.size());
        // an unknown handler is passed over; the rest of the queue still runs
        int events = UmsAgent.events.size();
        // cbY goes after the unknown handler, so a reply to it shows the queue went on. "nosuch"
        // is not a handler, so that reply must be no.
        send(page, message("noSuchHandler", "cbX", "{}"), message("jse_query", "cbY", "{'handlername':'nosuch'}"));
        assertEquals("", effect(sp, events));
        assertEquals("no", ((JSONObject) answer(page, "cbY")).getString("isSupported"));
        // a link in the article to another site: that page gets no service from the bridge
        shadowOf(page).getWebViewClient().onPageStarted(page, "http://outside.example/page.html", null);
        send(page, message("jse_query", "cbZ", "{'handlername':'showPic'}"));
        assertNull(answer(page, "cbZ"));
    }

    @Test
    public void browserOpensFromSlideMenuRowLoadsItsPageWithTheBridgeAndGoesBackFirst() throws Exception {
        MainActivity main = launch(MainActivity.class);
        ListView menu = main.findViewById(R.id.lv_menu);
        // The stub's slide menu has three rows. Row 2 has view type 0, and clicking it must open
        // the browser with that row's title.
        waitUntil(() -> menu.getCount() == 3);
        assertEquals(0, ((SlideItemInfo) menu.getItemAtPosition(2)).getViewType());
        menu.performItemClick(null, 2, 0);
        BrowserActivity browser = next(BrowserActivity.class);
        assertEquals("Top Story", ((TextView) browser.findViewById(R.id.tvTitle)).getText().toString());
        WebView page = browser.findViewById(R.id.broswer);
        ShadowWebView web = shadowOf(page);
        String url = NEWS + "/article/a1.html", link = NEWS + "/article/a2.html";
        assertEquals(url, web.getLastLoadedUrl());
        // the page loads: the bridge script goes in, and the page's calls are answered
        web.pushEntryToHistory(url);
        web.getWebViewClient().onPageStarted(page, url, null);
        web.getWebViewClient().onPageFinished(page, url);
        assertTrue(web.getLastEvaluatedJavascript().contains("window.WebViewJavascriptBridge = {"));
        send(page, message("jse_query", "b1", "{'handlername':'showBrowser'}"));
        assertEquals("yes", ((JSONObject) answer(page, "b1")).getString("isSupported"));
        // a page of another site gets no service from the bridge
        String outside = "http://outside.example/page.html";
        web.getWebViewClient().onPageStarted(page, outside, null);
        web.getWebViewClient().onPageFinished(page, outside);
        // The outside page sends both a query and a showPic. Neither a reply nor a started screen
        // may follow.
        send(page, message("jse_query", "b2", "{'handlername':'showBrowser'}"), message("showPic", "", "{'url':'" + outside + "'}"));
        assertNull(answer(page, "b2"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // Goes back to the news page, so the link and back steps below run with the bridge serving
        // again.
        web.getWebViewClient().onPageStarted(page, url, null);
        // a link is loaded by the WebView itself; back returns to the first page, then closes
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(page, link));
        web.pushEntryToHistory(link);
        // First back: the WebView has history, so it returns to url and the screen stays open.
        // Second back: with no history left, the screen finishes.
        browser.findViewById(R.id.title_container_left).performClick();
        assertEquals(url, page.getOriginalUrl());
        assertFalse(browser.isFinishing());
        browser.findViewById(R.id.title_container_left).performClick();
        assertTrue(browser.isFinishing());
    }

    /** First launch: the questionnaire's page saves answers and columns and jumps to main, which subscribes them. */
    private void questionnaire(String... columns) throws Exception {
        // The user id is read before launch. The subscriptions main makes are then checked under
        // this id, both in the local database and on the server stub.
        String user = RuntimeManager.getInstance().getUserId();
        DBOperator db = new DBOperator(app);
        QuestionActivity question = launch(QuestionActivity.class);
        WebView page = question.findViewById(R.id.wv_question);
        assertEquals("file:///android_asset/qidong_question/index.html", shadowOf(page).getLastLoadedUrl());
        // Reads the asset whole, using the \A delimiter, to check that the page offers each column
        // as a value. The test therefore sends only ids the real page could send.
        String html = new Scanner(app.getAssets().open("qidong_question/index.html"), "UTF-8").useDelimiter("\\A").next();
        for (String c : columns) {
            assertTrue(html.contains("value=\"" + c + "\""));
        }
        // what the page's done() sends
        send(page, message("saveQuestionAnswers", "q_saveQuestionAnswers", "{'answer':'A:一年以内,A:稳健'}"),
                message("savePreSubListIds", "q_savePreSubListIds", new JSONObject().put("listids", new JSONArray(columns)).toString()),
                message("jumpToMain", "q_jumpToMain", "{}"));
        assertTrue(question.isFinishing());
        MainActivity main = next(MainActivity.class);
        // The extra tells main to subscribe the saved columns. The wait is for those rows to
        // appear locally, with each id such as macro_101 split at '_' into the ename and relation
        // id parts.
        assertTrue(main.getIntent().getBooleanExtra("is_need_sub_lists", false));
        waitUntil(() -> Arrays.stream(columns).allMatch(c -> db.isExistInMySubList(c.split("_")[0], c.split("_")[1], user)));
        // The server's set must equal the picked columns exactly, so no extra column was
        // subscribed.
        assertEquals(new HashSet<String>(Arrays.asList(columns)), server.subs(user));
    }

    @Test
    public void questionnaireSubscribesThePickedColumns() throws Exception {
        questionnaire("macro_101", "stock_102");
    }

    @Test
    public void questionnaireSubscribesOneColumnAlone() throws Exception {
        questionnaire("stock_102");
    }

    @Test
    public void questionnaireFromMenuKeepsGoingPastAHundredPagesAndRefreshesAfterAnError() throws Exception {
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.menu_tzfg).performClick();
        WebView page = next(QuestionActivity.class).findViewById(R.id.wv_question);
        String tzfg = app.getString(R.string.menuu_complete_tzfg);
        assertEquals(tzfg, shadowOf(page).getLastLoadedUrl());
        WebViewClient client = shadowOf(page).getWebViewClient();
        // 101 pages (steps 0 to 100) finish before the error, so the error handling is checked
        // after more than a hundred pages.
        for (int i = 0; i <= 100; i++) {
            client.onPageFinished(page, tzfg + "?step=" + i);
        }
        // A connect error loads the bundled failure page. Its refresh must load the address that
        // failed, not the first one.
        client.onReceivedError(page, WebViewClient.ERROR_CONNECT, "connect failed", tzfg + "?step=101");
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("file:///android_asset/load_failed"));
        // the error page's refresh loads the page that failed
        Object stocknews = shadowOf(page).getJavascriptInterface("stocknews");
        // refresh is called on the "stocknews" object, as the error page's script would call it.
        // Idling then runs anything it posted before the loaded address is read.
        Method refresh = stocknews.getClass().getMethod("refresh");
        refresh.setAccessible(true);
        refresh.invoke(stocknews);
        shadowOf(getMainLooper()).idle();
        assertEquals(tzfg + "?step=101", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void handlersPassOverAPayloadThatIsNotJsonAndTheQueryStillAnswers() throws Exception {
        WebView page = article().findViewById(R.id.wv_news_detail);
        // Drops the intents left from building the article screen, so anything still queued after
        // the sends came from the handlers.
        shadowOf(app).clearNextStartedActivities();
        SharedPreferences sp = app.getSharedPreferences("hexin_preference", 0);
        String bad = "stock 600001";
        // Every handler that reads fields gets a payload that is not JSON, and savePreSubListIds
        // gets valid JSON without its listids key. Afterwards nothing may start, no dialog may
        // show and no columns may be saved, while the final query must still reply no.
        send(page, message("getInfo", "n1", bad), message("showBrowser", "", bad), message("showPic", "", bad),
                message("jumpToHexinApp", "n2", bad), message("savePreSubListIds", "", "{'ids':['macro_101']}"),
                message("executeAd", "", bad), message("eventUpDownAndScroll", "", bad), message("eventJumpToRelation", "", bad),
                message("queryOrSetPushStatus", "", bad), message("jse_query", "n3", bad));
        assertEquals("no", ((JSONObject) answer(page, "n3")).getString("isSupported"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(sp.contains("questions_columns"));
    }

    @Test
    public void showPicOpensPreviewWithThePicture() throws Exception {
        send(article().findViewById(R.id.wv_news_detail), message("showPic", "", "{'url':'" + NEWS + "/static/p1_40x30.png'}"));
        ImageView pic = next(PreviewPicActivity.class).findViewById(R.id.iv_preview_pic);
        waitUntil(() -> pic.getDrawable() instanceof BitmapDrawable);
        // A width of 40 matches the size in the picture's name, showing the decoded image is the
        // one that was asked for.
        assertEquals(40, ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void videoPlaysThroughThePlatformPlayerAndClosesAtTheEnd() {
        // Nothing in the app starts VideoActivity: started here as a host would, with the article extras it reads.
        String url = NEWS + "/static/clip.mp4";
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, new Intent(app, VideoActivity.class)
                .putExtra("newsUrl", url).putExtra("title", "Clip")).setup().get();
        ShadowVideoView player = shadowOf((android.widget.VideoView) video.findViewById(R.id.surface_view));
        assertEquals(url, player.getVideoURIString());
        // off Wi-Fi it asks first; "continue" plays
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // START together with the loading view being gone shows that playback began. The
        // completion callback then finishes the screen.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(View.GONE, video.findViewById(R.id.loading_view).getVisibility());
        player.getOnCompletionListener().onCompletion(null);
        assertTrue(video.isFinishing());
    }

    @Test
    public void askShareAddsQuestionsAfterASuccessfulShare() throws Exception {
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.menu_ask).performClick();
        AskActivity ask = next(AskActivity.class);
        ((EditText) ask.findViewById(R.id.etContent)).setText("Alpha shares?");
        ask.findViewById(R.id.bSend).performClick();
        ListView list = ask.findViewById(R.id.listView1);
        // The wait ends when the list has three entries and the remaining ask count reads 9. The
        // 10 passed here is only what is read when no count is stored.
        waitUntil(() -> list.getAdapter().getCount() == 3 && SPConfig.getIntSPValue(app, "hexin_preference", "ask_remainder_times", 10) == 9);
        // the forward button on the last answer
        list.getAdapter().getView(2, null, list).findViewById(R.id.bForward).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llShareToSinaWeibo).performClick();
        // A successful share raises the remaining count from 9 to 39. The default of 0 here makes
        // a missing value fail the check.
        assertEquals(39, SPConfig.getIntSPValue(app, "hexin_preference", "ask_remainder_times", 0));
        assertEquals(app.getString(R.string.share_success_and_get_ask_times), ShadowToast.getTextOfLatestToast());
    }
}
