/*
 * Robolectric tests for the column detail, subscription centre, my-subscriptions, frame setting,
 * template list and collection screens. They run against a stub news server that serves JSON files
 * written to a temporary directory. setUp puts the default frames into the database, starts the
 * server with the shared column list extended by MORE_COLUMNS, and keeps the current user id.
 * Subscription checks compare the server's per-user set with the local my-sub table under that id.
 * Helpers launch through StartActivity until the channel and slide files exist, build whichever
 * activity was started last, fire a pull list's listeners by reflection, and call the article
 * page's script bridge. Tests that stop the server start it again before they end, so tearDown
 * always has a live one to stop.
 */
package com.evtanix.stocknews;

import static com.evtanix.stocknews.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.webkit.WebView;
import android.widget.ListView;

import com.evtanix.stocknews.db.DBOperator;
import com.evtanix.stocknews.entity.ColumnInfo;
import com.evtanix.stocknews.entity.FrameInfo;
import com.evtanix.stocknews.entity.JrtjNews;
import com.evtanix.stocknews.runtimemanager.RuntimeManager;
import com.evtanix.stocknews.tools.SPConfig;
import com.evtanix.stocknews.view.DraggableGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import stubs.backend.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class ColumnsTest {

    /**
     * The app's internal files directory, where the launch writes the channel and slide files that
     * home() polls for.
     */
    private static final File FILES = new File("/data/data/com.evtanix.stocknews/files");
    private static final String A1 = "http://news.example/article/a1.html";
    /** Two more Macro Watch articles (three in all: two pages), a third Finance column (two pages), a bundled channel's column. */
    private static final String MORE_ARTICLES = ",{'seq':'m2','title':'Inflation cools','ctime':'2024-05-18 10:00:00',"
            + "'column':'macro_101'},{'seq':'m3','title':'Jobs report','ctime':'2024-05-17 10:00:00','column':'macro_101'}]";
    /**
     * Spliced in after COLUMNS loses its closing bracket, so it starts with a comma and closes the
     * array itself. It adds a third Finance column (bond_103), a column on channel "1" used when
     * no channel file exists, and a column with a dotted ename used by the questionnaire test.
     */
    private static final String MORE_COLUMNS = ",{'ename':'bond','relationid':'103','name':'Bond Desk','summary':'Bonds',"
            + "'channelId':'finance','point':3,'subnum':7},{'ename':'1530.All.0','relationid':'jilupian','name':'纪录片','channelId':'1',"
            + "'point':4,'subnum':3},{'ename':'1530.All.0','relationid':'zhuanyingyingxiao_gm','name':'专营营销','channelId':'gm'}]";
    private NewsServer server;
    /**
     * Read once; both server.subs(user) and the my-sub table queries are keyed by it.
     */
    private String user;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ((MyApplication) app).insertDefaultFrame(new DBOperator(app));
        // Cutting the last character removes COLUMNS' closing bracket so MORE_COLUMNS can extend
        // the array.
        server = start(COLUMNS.substring(0, COLUMNS.length() - 1) + MORE_COLUMNS);
        user = RuntimeManager.getInstance().getUserId();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static NewsServer start(String columns) throws Exception {
        File dir = Files.createTempDirectory("columns").toFile();
        // ARTICLES holds a %TODAY placeholder that is replaced with the current date in yyyy-MM-dd
        // form before the file is written.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        String articles = ARTICLES.replace("%TODAY", today);
        // The same bracket splice as for columns, giving Macro Watch three articles and so two
        // pages.
        write(dir, "articles.json", articles.substring(0, articles.length() - 1) + MORE_ARTICLES);
        write(dir, "columns.json", columns);
        write(dir, "site.json", SITE);
        // Port 80 is also where the raw server in the empty-column test binds after this one is
        // stopped, so only one of them may run at a time.
        return NewsServer.start(dir, 80);
    }

    private static void write(File dir, String name, String json) throws Exception {
        // Single quotes become double quotes so the JSON can be written inside Java strings; any
        // apostrophe in a text would be turned too.
        Files.write(new File(dir, name).toPath(), json.replace('\'', '"').getBytes("UTF-8"));
    }

    /** The launch (which fetches the channel and slide files), then the home screen. */
    private static Activity home() throws Exception {
        Robolectric.buildActivity(StartActivity.class).setup();
        // MainActivity reads both files, so it is built only after the launch has written them.
        waitUntil(() -> written(new File(FILES, "dy_tj_pd.txt")) && written(new File(FILES, "slidedata.txt")));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Builds the activity the given one started last, checking its class. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // This takes the intent off the started-activity queue; where a test still needs it later
        // it peeks first.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Built from the started intent itself so its extras, such as listid or newsUrl, reach the
        // new activity.
        return (T) Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the list's own pull listener, as letting go of a pull does. */
    @SuppressWarnings("unchecked")
    private static void pull(PullToRefreshBase<ListView> v, boolean up) throws Exception {
        // Both listener fields are private in the library, hence reflection. A single listener
        // wins when set; otherwise up chooses the pull-up callback and false the pull-down one.
        Field one = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener"), two = PullToRefreshBase.class
                .getDeclaredField("mOnRefreshListener2");
        one.setAccessible(true);
        two.setAccessible(true);
        if (one.get(v) != null) {
            ((PullToRefreshBase.OnRefreshListener<ListView>) one.get(v)).onRefresh(v);
        } else if (up) {
            ((PullToRefreshBase.OnRefreshListener2<ListView>) two.get(v)).onPullUpToRefresh(v);
        } else {
            ((PullToRefreshBase.OnRefreshListener2<ListView>) two.get(v)).onPullDownToRefresh(v);
        }
    }

    private static int icon(View v) {
        // Compares by the resource id the drawable was created from, so assertions can name
        // R.drawable constants.
        return shadowOf(((ImageView) v.findViewById(R.id.iv_sub_unsub)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    private static void click(ListView list, int position) {
        // Builds the row view fresh from the adapter, so positions not laid out on screen can be
        // clicked too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    @Test
    public void columnDetailFromTheSubscriptionCentre() throws Exception {
        Activity home = home();
        home.findViewById(R.id.iv_to_dingyue).performClick();
        SubscribeActivity centre = next(home, SubscribeActivity.class);
        ((ViewGroup) centre.findViewById(R.id.ll_tj_container)).getChildAt(0).performClick();
        ColumnDetailsActivity detail = next(centre, ColumnDetailsActivity.class);
        waitUntil(() -> text(detail).contains("Daily macro"));
        String shown = text(detail);
        assertTrue(shown, shown.contains("Macro Watch\n4.5 分\n1.2 万订阅\nDaily macro"));
        assertTrue(shown, shown.contains("Rates held steady") && shown.contains("Inflation cools") && !shown.contains("Jobs"));

        PullToRefreshListView list = detail.findViewById(R.id.ptrlv_columns);
        // Pulling up loads the second page, which holds the third Macro article, "Jobs report".
        pull(list, true);
        waitUntil(() -> text(detail).contains("Jobs report"));

        DBOperator db = new DBOperator(detail);
        detail.findViewById(R.id.iv_sub_unsub).performClick();
        // Both the server's set and the local table must change; the wait covers the asynchronous
        // request.
        waitUntil(() -> server.subs(user).contains("macro_101") && db.isExistInMySubList("macro", "101", user));
        assertEquals(R.drawable.icon_subed, icon(detail.getWindow().getDecorView()));
        detail.findViewById(R.id.iv_sub_unsub).performClick();
        waitUntil(() -> !server.subs(user).contains("macro_101") && !db.isExistInMySubList("macro", "101", user));
        assertEquals(R.drawable.icon_unsubed, icon(detail.getWindow().getDecorView()));

        // Position 2 of the refreshable list is the row expected to open the article at A1.
        click(list.getRefreshableView(), 2);
        assertEquals(A1, next(detail, NewsDetailActivity.class).getIntent().getStringExtra("newsUrl"));

        detail.findViewById(R.id.title_container_right).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.llShareToWX));
    }

    /** The laid-out row of a list whose texts hold the given text. */
    private static View row(ListView list, String text) {
        // Searches only laid-out children; a miss fails with the whole list text so the cause
        // shows.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    /** What the article page's script sends through the bridge. */
    private static void bridge(Activity page, String handler, String data) throws Exception {
        // The page registers its bridge under the name "android"; the call passes a one-message
        // JSON array with a handler name, an empty callbackId and the data string.
        Object js = shadowOf((WebView) page.findViewById(R.id.wv_news_detail)).getJavascriptInterface("android");
        Method m = js.getClass().getMethod("onActionEvent", String.class);
        m.setAccessible(true);
        m.invoke(js, new JSONArray().put(new JSONObject().put("handlerName", handler).put("callbackId", "").put("data", data)).toString());
    }

    @Test
    public void columnDetailFromMySubscriptionsAndTheBridgeFollowsAChangeMadeThere() throws Exception {
        // Seeds both the server and the table so the column shows as subscribed before any screen
        // opens.
        server.subs(user).add("macro_101");
        new DBOperator(RuntimeEnvironment.getApplication()).insertIntoMySubList(new ColumnInfo(
                "finance", "Macro Watch", "", "Daily macro", "101", "macro", "4.5", 12000, 1, "0"), user);
        Activity home = home();
        home.findViewById(R.id.iv_to_dingyue).performClick();
        SubscribeActivity centre = next(home, SubscribeActivity.class);
        centre.findViewById(R.id.title_container_right).performClick();
        MySubActivity mine = next(centre, MySubActivity.class);
        click(mine.findViewById(R.id.lv_columns_my_sub), 0);
        ColumnDetailsActivity detail = next(mine, ColumnDetailsActivity.class);
        waitUntil(() -> text(detail).contains("Inflation cools"));
        assertEquals(R.drawable.icon_subed, icon(detail.getWindow().getDecorView()));

        click(((PullToRefreshListView) detail.findViewById(R.id.ptrlv_columns)).getRefreshableView(), 3);
        // Peeked rather than taken so next() can still build the article; the intent is kept to
        // hand back in receiveResult later.
        Intent toArticle = shadowOf(detail).peekNextStartedActivityForResult().intent;
        NewsDetailActivity article = next(detail, NewsDetailActivity.class);
        assertEquals("Inflation cools", toArticle.getStringExtra("title"));
        bridge(article, "jumpToColumnDetail", "{\"listId\":\"macro_101\"}");
        assertEquals(10, shadowOf(article).peekNextStartedActivityForResult().requestCode);
        Intent toColumn = shadowOf(article).peekNextStartedActivityForResult().intent;
        ColumnDetailsActivity again = next(article, ColumnDetailsActivity.class);
        waitUntil(() -> text(again).contains("Daily macro"));
        again.findViewById(R.id.iv_sub_unsub).performClick();
        waitUntil(() -> !server.subs(user).contains("macro_101")
                && !new DBOperator(RuntimeEnvironment.getApplication()).isExistInMySubList("macro", "101", user));
        // The second detail page unsubscribes, then cancelled results are passed back down the
        // stack; the first detail page must still redraw its icon as unsubscribed.
        again.findViewById(R.id.title_container_left).performClick();
        shadowOf(article).receiveResult(toColumn, Activity.RESULT_CANCELED, null);
        article.finish();
        shadowOf(detail).receiveResult(toArticle, Activity.RESULT_CANCELED, null);
        assertEquals(R.drawable.icon_unsubed, icon(detail.getWindow().getDecorView()));
    }

    @Test
    public void aRefusedSubscriptionIsToldAndChangesNothing() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ColumnDetailsActivity.class);
        ColumnDetailsActivity unknown = Robolectric.buildActivity(ColumnDetailsActivity.class,
                new Intent(open).putExtra("listid", "gone_1")).setup().get(); // answered 404 {"errcode":-3}
        waitUntil(() -> unknown.findViewById(R.id.bRefresh).getVisibility() == View.VISIBLE);
        unknown.findViewById(R.id.iv_sub_unsub).performClick();

        ColumnDetailsActivity detail = Robolectric.buildActivity(ColumnDetailsActivity.class, open.putExtra("listid", "macro_101"))
                .setup().get();
        waitUntil(() -> text(detail).contains("Daily macro"));
        server.stop();
        // An empty column list withdraws the column while the detail page still shows it, so
        // subscribing must be refused with the column_invalid toast.
        server = start("[]"); // the column is withdrawn
        detail.findViewById(R.id.iv_sub_unsub).performClick();
        waitUntil(() -> ShadowToast.showedToast(detail.getString(R.string.column_invalid)));
        // Gives any late subscribe request time to land before server, table and icon are checked
        // unchanged.
        settle(300);
        assertTrue(server.subs(user).isEmpty());
        assertFalse(new DBOperator(detail).isExistInMySubList("macro", "101", user));
        assertEquals(R.drawable.icon_unsubed, icon(detail.getWindow().getDecorView()));
    }

    @Test
    public void anEmptyColumnRefreshesItsFirstPageAndAReplyWithoutTheHeaderStillShowsItsItems() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ColumnDetailsActivity.class).putExtra("listid", "bond_103")
                .putExtra("column_name", "Bond Desk");
        ColumnDetailsActivity empty = Robolectric.buildActivity(ColumnDetailsActivity.class, open).setup().get();
        View refresh = empty.findViewById(R.id.bRefresh), spinner = empty.findViewById(R.id.progressBar1);
        // bond_103 has no articles, so the page shows its refresh button rather than a list.
        waitUntil(() -> refresh.getVisibility() == View.VISIBLE); // no items, no next page
        refresh.performClick();
        // Right after the click the spinner shows; once the reload finishes the spinner is gone
        // and the refresh button is back.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        waitUntil(() -> refresh.getVisibility() == View.VISIBLE && spinner.getVisibility() == View.GONE);

        server.stop(); // a server whose first page carries items but no columnInfo block
        // A raw JDK server that answers every path with a first page that has items but no
        // columnInfo; the title is then expected to come from the column_name extra.
        HttpServer bare = HttpServer.create(new InetSocketAddress(80), 0);
        bare.createContext("/", ex -> {
            byte[] page = ("{'nextPage':'','pageItems':[{'seq':'b1','title':'Yields ease','ctime':'2024-05-20 09:30:00','url':'"
                    + A1 + "','showtype':0}]}").replace('\'', '"').getBytes("UTF-8");
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        bare.start();
        try {
            ColumnDetailsActivity headless = Robolectric.buildActivity(ColumnDetailsActivity.class, open).setup().get();
            waitUntil(() -> text(headless).contains("Yields ease"));
            assertTrue(text(headless), text(headless).contains("Bond Desk\n"));
        } finally {
            bare.stop(0);
            server = start(COLUMNS.substring(0, COLUMNS.length() - 1) + MORE_COLUMNS);
        }
    }

    @Test
    public void theQuestionnairesColumnIsSubscribedUnderItsWholeRelationId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The stored value joins the dotted ename and the relation id with an underscore. The
        // expected table entry keeps zhuanyingyingxiao_gm whole, and the server receives the full
        // stored string.
        SPConfig.saveStringSPValue(app, "hexin_preference", "questions_columns", "1530.All.0_zhuanyingyingxiao_gm"); // as the page saves it
        // The is_need_sub_lists extra makes the home screen subscribe the saved questionnaire
        // columns.
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("is_need_sub_lists", true)).setup();
        DBOperator db = new DBOperator(app);
        waitUntil(() -> db.queryMySubColumns(user).size() == 1);
        assertEquals("zhuanyingyingxiao_gm", db.queryMySubColumns(user).get(0).getRelationId());
        assertEquals("[1530.All.0_zhuanyingyingxiao_gm]", server.subs(user).toString());
    }

    @Test
    public void subscriptionCentreFromTheHomeScreen() throws Exception {
        // Without the launch no channel file exists, so the centre has to show bundled channels
        // and columns.
        Activity first = Robolectric.buildActivity(MainActivity.class).setup().get(); // no launch: no channel file
        first.findViewById(R.id.iv_to_dingyue).performClick();
        SubscribeActivity bundled = next(first, SubscribeActivity.class);
        ListView bundledColumns = ((PullToRefreshListView) bundled.findViewById(R.id.ptrlv_columns)).getRefreshableView();
        waitUntil(() -> texts(bundledColumns).contains("纪录片"));
        assertTrue(text(bundled), text(bundled).contains("纪录片\n估值观察\n") && text(bundled).contains("热门\n策略\n"));

        Activity home = home();
        home.findViewById(R.id.iv_to_dingyue).performClick();
        SubscribeActivity centre = next(home, SubscribeActivity.class);
        PullToRefreshListView ptr = centre.findViewById(R.id.ptrlv_columns);
        ListView columns = ptr.getRefreshableView();
        waitUntil(() -> texts(columns).contains("Stock Track"));
        // The top container lists Macro Watch and Stock Track, and the channel list shows Finance
        // and Wealth.
        assertEquals("Macro Watch\nStock Track\n", texts(centre.findViewById(R.id.ll_tj_container)));
        assertEquals("Finance\nWealth\n", texts(centre.findViewById(R.id.lv_channel)));
        // Bond Desk is the third Finance column, so it appears only once a pull up loads the
        // second page.
        assertFalse(texts(columns).contains("Bond Desk"));
        pull(ptr, true);
        waitUntil(() -> texts(columns).contains("Bond Desk"));

        DBOperator db = new DBOperator(centre);
        row(columns, "Stock Track").findViewById(R.id.rl_sub_container).performClick();
        waitUntil(() -> server.subs(user).contains("stock_102") && db.isExistInMySubList("stock", "102", user));
        // In the centre a subscribed row shows the unsubscribe drawable, unlike the icon_subed
        // used on the detail page.
        assertEquals(R.drawable.unsubscribe, icon(row(columns, "Stock Track")));

        row(centre.findViewById(R.id.lv_channel), "Wealth").performClick();
        // Picking Wealth replaces the Finance columns instead of adding to them.
        waitUntil(() -> texts(columns).contains("Fund Weekly") && !texts(columns).contains("Stock Track"));
        centre.findViewById(R.id.title_container_right).performClick();
        assertEquals(MySubActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mySubscriptionsFromTheServerOrOfflineFromTheTable() throws Exception {
        // Only the server knows these two; the table starts empty, so the online list must come
        // from the server.
        server.subs(user).addAll(Arrays.asList("fund_201", "stock_102"));
        Activity home = home();
        home.findViewById(R.id.iv_to_dingyue).performClick();
        SubscribeActivity centre = next(home, SubscribeActivity.class);
        centre.findViewById(R.id.title_container_right).performClick();
        Intent open = shadowOf(centre).getNextStartedActivity();
        ActivityController<MySubActivity> online = Robolectric.buildActivity(MySubActivity.class, open).setup();
        ListView list = online.get().findViewById(R.id.lv_columns_my_sub);
        waitUntil(() -> texts(list).contains("Stock Track\n") && texts(list).contains("Fund Weekly\n"));
        click(list, 0);
        assertEquals("stock_102", shadowOf(online.get()).getNextStartedActivity().getStringExtra("listid"));
        online.pause().stop().destroy();
        DBOperator db = new DBOperator(centre);
        // After the online screen closes the table holds both columns, and the offline run below
        // relies on them.
        waitUntil(() -> db.queryMySubColumns(user).size() == 2);

        ConnectivityManager net = (ConnectivityManager) centre.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = net.getActiveNetworkInfo();
        // A null active network sends the screen down its offline path: a no_net toast and the two
        // rows read from the table.
        shadowOf(net).setActiveNetworkInfo(null);
        MySubActivity offline = Robolectric.buildActivity(MySubActivity.class, open).setup().get();
        assertTrue(ShadowToast.showedToast(offline.getString(R.string.no_net)));
        assertEquals(2, ((ListView) offline.findViewById(R.id.lv_columns_my_sub)).getAdapter().getCount());

        shadowOf(net).setActiveNetworkInfo(up);
        server.subs(user).clear();
        MySubActivity none = Robolectric.buildActivity(MySubActivity.class, open).setup().get();
        // With the network back and the server's set emptied, the list empties and the no-data
        // layout shows.
        waitUntil(() -> ((ListView) none.findViewById(R.id.lv_columns_my_sub)).getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, none.findViewById(R.id.ll_no_data).getVisibility());
    }

    /** Presses the grid's child at index and lets go over the child at target (a tap when both are the same). */
    private static void drag(DraggableGridView grid, int index, int target) throws Exception {
        // Lets the grid lay out so child positions are real before touch points are taken.
        settle(100);
        View from = grid.getChildAt(index), to = grid.getChildAt(target);
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            View at = i == 0 ? from : to;
            // DOWN lands at the source child and MOVE and UP at the target, 5 px inside each
            // child's top-left corner; equal indexes make a tap.
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], at.getLeft() + 5, at.getTop() + 5, 0));
        }
    }

    @Test
    public void frameSettingReordersTheHomePages() throws Exception {
        Activity home = home();
        ListView picks = ((PullToRefreshListView) home.findViewById(R.id.ptrlistView)).getRefreshableView();
        // Waits for the cached frame file and for position 1 of the picks list to hold a JrtjNews,
        // so picks have been stored before the server goes away.
        waitUntil(() -> written(new File(home.getCacheDir(), "framedata.txt")) && picks.getCount() > 1
                && picks.getItemAtPosition(1) instanceof JrtjNews);
        // With no server, both frame setting and the rebuilt home must run on stored data.
        server.stop(); // frame setting offers the frames the launch kept; the rebuilt home reads the picks it stored
        home.findViewById(R.id.bPlus).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_CODE_ADD_FRAME, forResult.requestCode);
        FrameSetActivity set = Robolectric.buildActivity(FrameSetActivity.class, forResult.intent).setup().get();
        DraggableGridView have = set.findViewById(R.id.dgvHave), offered = set.findViewById(R.id.dgvNotHave);
        assertEquals(2, offered.getChildCount()); // the server's 24h and Macro; its Picks is kept already
        assertEquals(2, have.getChildCount());
        // Tapping the second offered frame moves Macro to the kept grid: kept 2 to 3, offered 2 to
        // 1.
        drag(offered, 1, 1); // Macro joins the kept ones
        assertEquals(3, have.getChildCount());
        assertEquals(1, offered.getChildCount());
        // Dropping the child at 2 onto 1 puts Macro before the default; tapping index 2, now the
        // default 24 hours, returns it to the offered grid.
        drag(have, 2, 1); // Macro before the default 24 hours
        drag(have, 2, 2); // the default 24 hours goes
        assertEquals(2, offered.getChildCount());
        set.findViewById(R.id.bComplete).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        // Two frames remain stored, with fmacro second.
        List<FrameInfo> kept = new DBOperator(set).queryFrame();
        assertEquals("fmacro", kept.get(1).getId());
        assertEquals(2, kept.size());

        // Delivering RESULT_OK makes the home screen rebuild its pager from the stored frames, two
        // pages here.
        shadowOf(home).receiveResult(forResult.intent, Activity.RESULT_OK, null);
        ViewPager pager = home.findViewById(R.id.viewPager1);
        waitUntil(() -> pager.getChildCount() == 2);
        ListView stored = pager.getChildAt(0).<PullToRefreshListView>findViewById(R.id.ptrlistView).getRefreshableView();
        assertEquals("Rates held steady", ((JrtjNews) stored.getItemAtPosition(1)).getTitle()); // the server's order
        assertEquals("Alpha shares jump", ((JrtjNews) stored.getItemAtPosition(2)).getTitle());
        // The server comes back so a pull down on the Macro page fetches its own articles, which
        // must not include the picks article.
        server = start(COLUMNS.substring(0, COLUMNS.length() - 1) + MORE_COLUMNS);
        pager.setCurrentItem(1);
        pull(pager.getChildAt(1).findViewById(R.id.ptrlistView), false);
        waitUntil(() -> texts(pager).contains("Inflation cools"));
        assertFalse(texts(pager.getChildAt(1)).contains("Alpha shares jump"));
    }

    /** The home screen's slide menu, its rows loaded from the file the launch fetched. */
    private static ListView menu(Activity home) throws Exception {
        home.findViewById(R.id.bLeftMenu).performClick();
        ListView menu = home.findViewById(R.id.lv_menu);
        // Three rows are expected once the slide file has been read; clicks rely on them being
        // loaded.
        waitUntil(() -> menu.getAdapter().getCount() == 3);
        return menu;
    }

    @Test
    public void templateListsFromTheSlideMenu() throws Exception {
        Activity home = home();
        ListView menu = menu(home);
        click(menu, 0); // Stock Picks, view type 1
        TemplateListActivity picks = next(home, TemplateListActivity.class);
        waitUntil(() -> text(picks).contains("Rates held steady"));
        View pick = row(((PullToRefreshListView) picks.findViewById(R.id.ptrlistView)).getRefreshableView(), "Rates held steady");
        // Picks rows show the stock name and code on their own lines.
        assertTrue(texts(pick).contains("Alpha\n600001\n"));

        click(menu, 1); // Rolling, view type 2
        TemplateListActivity rolling = next(home, TemplateListActivity.class);
        PullToRefreshListView ptr = rolling.findViewById(R.id.ptrlistView);
        waitUntil(() -> texts(ptr).contains("Alpha shares jump"));
        assertNotNull(row(ptr.getRefreshableView(), "Alpha shares jump").findViewById(R.id.tvSummary));
        assertFalse(texts(ptr).contains("Funds recover"));
        pull(ptr, true);
        // Pull up adds the next page ("Funds recover") while keeping the first; the pull down
        // after it reloads the first page only.
        waitUntil(() -> texts(ptr).contains("Funds recover") && texts(ptr).contains("Alpha shares jump"));
        pull(ptr, false);
        waitUntil(() -> !texts(ptr).contains("Funds recover") && texts(ptr).contains("Alpha shares jump"));
        click(ptr.getRefreshableView(), 1);
        assertEquals(A1, next(rolling, NewsDetailActivity.class).getIntent().getStringExtra("newsUrl"));
    }

    @Test
    public void aTemplateAnswerThatIsNoListStopsTheSpinner() throws Exception {
        TemplateListActivity odd = Robolectric.buildActivity(TemplateListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TemplateListActivity.class).putExtra("viewType", 1).putExtra("url", A1)).setup().get();
        waitUntil(() -> odd.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    @Test
    public void collectedArticlesShowUnderTheirTabsAndAreDeleted() throws Exception {
        Activity home = home();
        ListView menu = menu(home);
        click(menu, 1);
        TemplateListActivity rolling = next(home, TemplateListActivity.class);
        PullToRefreshListView ptr = rolling.findViewById(R.id.ptrlistView);
        waitUntil(() -> texts(ptr).contains("Alpha shares jump"));
        pull(ptr, true);
        waitUntil(() -> texts(ptr).contains("Funds recover"));
        // Each entry is the getInfo payload for the article at position index + 1; classids 002049
        // marks a skill article, while 001 or none leave it under news.
        String[] pages = { // what each article page tells the app through its script: a1 is a skill article
            "{'seq':'a1','title':'Rates held steady','classids':['002049']}", "{'seq':'a2','title':'Alpha shares jump'}",
            "{'seq':'a3','title':'Funds recover','classids':['001']}" };
        for (int position = 1; position <= 3; position++) {
            click(ptr.getRefreshableView(), position);
            NewsDetailActivity article = next(rolling, NewsDetailActivity.class);
            bridge(article, "getInfo", pages[position - 1].replace('\'', '"'));
            // Lets the bridge data be applied before the collect button stores the article.
            settle(100);
            article.findViewById(R.id.tv_news_detail_collect).performClick();
        }

        home.findViewById(R.id.ll_collect_container).performClick();
        CollectionActivity mine = next(home, CollectionActivity.class);
        ViewPager pager = mine.findViewById(R.id.viewPager1);
        waitUntil(() -> pager.getChildCount() == 2);
        View news = pager.getChildAt(0), skill = pager.getChildAt(1);
        assertTrue(texts(news), texts(news).contains("Alpha shares jump") && texts(news).contains("Funds recover")
                && !texts(news).contains("Rates held"));
        assertTrue(texts(skill), texts(skill).contains("Rates held steady"));

        DBOperator db = new DBOperator(mine);
        mine.findViewById(R.id.llEdit).performClick();
        // Deleting with nothing selected only shows the please_choose_to_delete toast.
        news.findViewById(R.id.btn_select_delete).performClick();
        assertTrue(ShadowToast.showedToast(mine.getString(R.string.please_choose_to_delete)));
        ListView newsList = news.findViewById(R.id.lvCollectionList);
        // The tab's order is not fixed, so the row clicked is whichever one holds "Funds recover".
        click(newsList, texts(newsList).indexOf("Funds recover") < texts(newsList).indexOf("Alpha shares jump") ? 0 : 1);
        news.findViewById(R.id.btn_select_delete).performClick();
        waitUntil(() -> !texts(news).contains("Funds recover"));
        assertFalse(db.isExistInCollect("a3"));
        assertTrue(db.isExistInCollect("a2"));

        mine.findViewById(R.id.tvSkillTag).performClick();
        mine.findViewById(R.id.llEdit).performClick();
        // Delete-all in the skill tab empties it; linearLayout1 becomes visible once the skill
        // list is empty.
        skill.findViewById(R.id.btn_all_delete).performClick();
        waitUntil(() -> !db.isExistInCollect("a1") && skill.findViewById(R.id.linearLayout1).getVisibility() == View.VISIBLE);
    }
}
