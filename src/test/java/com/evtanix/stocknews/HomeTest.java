/*
 * Runs the splash, home feed, not-interested popup, video, slide menu and web-frame screens under
 * Robolectric against a local NewsServer. Each test starts the server in setUp and stops it in
 * tearDown. Tests that need other articles stop it and start a new one on the same field, so
 * tearDown stops whichever is current. Asynchronous loads are awaited with waitUntil. Home pages
 * are found by the class of the ViewPager child. Refreshes are triggered by calling the pull
 * list's listener, taken by reflection.
 */
package com.evtanix.stocknews;

import static com.evtanix.stocknews.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.evtanix.stocknews.db.DBOperator;
import com.evtanix.stocknews.entity.FrameInfo;
import com.evtanix.stocknews.tools.CommonUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import stubs.backend.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The app's internal files directory under the Robolectric data path; the splash writes the
     * column, subscription and slide data files here.
     */
    private static final File FILES = new File("/data/data/com.evtanix.stocknews/files");
    private NewsServer server;

    @Before
    public void setUp() throws Exception {
        server = startNews();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launchWritesFramesAndFilesThenOpensQuestionnaireOnceThenHome() throws Exception {
        // Setup alone puts the default frames into the database, so the first frame can be read at
        // once; the data files come from the server later, hence the wait.
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertNotNull(start.findViewById(R.id.ivStart).getBackground());
        List<FrameInfo> frames = new DBOperator(start).queryFrame();
        assertEquals(FrameInfo.ID_JINRITUIJIAN, frames.get(0).getId());
        File cached = new File(start.getCacheDir(), "framedata.txt");
        waitUntil(() -> written(new File(FILES, "pushable_column_list.txt")) && written(new File(FILES, "dy_tj_pd.txt"))
                && written(new File(FILES, "slidedata.txt")) && written(cached));
        assertTrue(CommonUtil.readStringCache(cached).contains("fmacro")); // the served frames
        assertTrue(CommonUtil.readStringCache(new File(FILES, "slidedata.txt")).contains("Stock Picks"));
        assertTrue(CommonUtil.readStringCache(new File(FILES, "dy_tj_pd.txt")).contains("Macro Watch"));
        // No activity starts until the splash delay has run on the main looper; with no
        // questionnaire flag saved, the first launch goes to QuestionActivity.
        assertNull(shadowOf(start).getNextStartedActivity());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(QuestionActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());

        // A second launch goes to MainActivity. Recreating it one second into the delay must still
        // end in exactly one start, so the delayed step must be neither lost nor run twice.
        org.robolectric.android.controller.ActivityController<StartActivity> again =
                Robolectric.buildActivity(StartActivity.class).setup();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        again.recreate(); // e.g. a rotation within the splash delay
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull("the home opens once", shadowOf(again.get()).getNextStartedActivity());
    }

    /** The pull list of the home page of the given view class. */
    private static PullToRefreshListView list(Activity main, Class<?> page) {
        ViewPager pager = main.findViewById(R.id.viewPager1);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (page.isInstance(pager.getChildAt(i))) {
                return pager.getChildAt(i).findViewById(R.id.ptrlistView);
            }
        }
        throw new AssertionError("no page " + page);
    }

    /** The titles of the news a pull list holds, shown or not. */
    private static String titles(PullToRefreshListView list) {
        StringBuilder sb = new StringBuilder();
        android.widget.Adapter adapter = list.getRefreshableView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof com.evtanix.stocknews.entity.NewsMode) {
                sb.append(((com.evtanix.stocknews.entity.NewsMode) adapter.getItem(i)).getTitle()).append('\n');
            }
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private static void pull(PullToRefreshListView list, boolean up) throws Exception {
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list);
        if (up) {
            l.onPullUpToRefresh(list);
        } else {
            l.onPullDownToRefresh(list);
        }
    }

    /**
     * Returns an empty string when no toast was shown, so equals checks inside waitUntil never
     * throw.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast().toString();
    }

    /**
     * Puts the default frames into the database through MyApplication, opens MainActivity and
     * waits until the picks list holds a served title, so each caller starts from a loaded feed.
     */
    private static Activity home() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ((MyApplication) app).insertDefaultFrame(new DBOperator(app));
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PullToRefreshListView picks = list(main, com.evtanix.stocknews.view.RedianjuejinView.class);
        waitUntil(() -> titles(picks).contains("Rates held steady"));
        return main;
    }

    @Test
    public void homeFeedsShowTheServedItemsPageOnAndOpenArticles() throws Exception {
        Activity main = home();
        PullToRefreshListView picks = list(main, com.evtanix.stocknews.view.RedianjuejinView.class);
        // The first load shows a notice with the count of new items; after the refresh with one
        // added article, the count shown must be 1.
        assertTrue(texts(main.getWindow().getDecorView()).contains("为您推荐了2条新内容"));
        server.stop();
        // A new server splices article a0, dated today at 10:00, in front of the first served
        // article, so a pull down has one item to add.
        server = startNews(ARTICLES.replace("[{", "[{'seq':'a0','title':'Breaking news','ctime':'%TODAY 10:00:00'},{"));
        pull(picks, false);
        waitUntil(() -> texts(picks).contains("Breaking news"));
        assertTrue(texts(main.getWindow().getDecorView()).contains("为您推荐了1条新内容"));
        // One pull up loads the next page; a second, with nothing more served, must end in the
        // toast.
        pull(picks, true);
        waitUntil(() -> titles(picks).contains("Funds recover"));
        pull(picks, true);
        waitUntil(() -> toast().equals("没有更多数据了"));

        ListView rows = picks.getRefreshableView();
        // The clicked row must open NewsDetailActivity for a0, passing its seq and the article URL
        // built from that seq.
        shadowOf(rows).performItemClick(1);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("a0", open.getStringExtra("seq"));
        assertEquals("http://news.example/article/a0.html", open.getStringExtra("newsUrl"));

        // The 7x24 button switches the pager to page 1, whose list shows titles in brackets.
        main.findViewById(R.id.ll_7x24).performClick();
        ViewPager pager = main.findViewById(R.id.viewPager1);
        assertEquals(1, pager.getCurrentItem());
        PullToRefreshListView hours = list(main, com.evtanix.stocknews.view.ListTypeView.class);
        waitUntil(() -> texts(hours).contains("[Rates held steady]"));
        int shown = hours.getRefreshableView().getAdapter().getCount();
        pull(hours, true);
        // The latch task joins the same serial AsyncTask executor behind the page's fetch, so once
        // it has run the fetch is finished. The adapter count must still be unchanged at that
        // point, because the results only reach the list when the main looper runs.
        java.util.concurrent.CountDownLatch fetched = new java.util.concurrent.CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown); // runs once the page's fetch is done
        assertTrue(fetched.await(60, java.util.concurrent.TimeUnit.SECONDS));
        assertEquals("the list changes only on the main thread", shown, hours.getRefreshableView().getAdapter().getCount());
        waitUntil(() -> titles(hours).contains("Funds recover"));

        // With no active network, a pull down must report the missing connection in a toast.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pull(hours, false);
        waitUntil(() -> toast().equals("网络未连接，请检查网络设置"));
    }

    @Test
    public void notInterestedPopupDimsTheHomeUntilItCloses() throws Exception {
        Activity main = home();
        ListView rows = list(main, com.evtanix.stocknews.view.RedianjuejinView.class).getRefreshableView();
        // Waits until a row with the dismiss control has been laid out.
        waitUntil(() -> rows.findViewById(R.id.ll_delete) != null);
        rows.findViewById(R.id.ll_delete).performClick();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The window is dimmed to alpha 0.5 while the popup shows. It returns to 1.0 after either
        // a click on the content or a touch outside.
        assertEquals(0.5f, main.getWindow().getAttributes().alpha, 0f);
        popup.getContentView().performClick();
        assertEquals("将减少该类推荐", toast());
        assertFalse(popup.isShowing());
        assertEquals(1.0f, main.getWindow().getAttributes().alpha, 0f);

        rows.findViewById(R.id.ll_delete).performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(0.5f, main.getWindow().getAttributes().alpha, 0f);
        // An ACTION_OUTSIDE event sent to the popup's root view acts as a tap outside it.
        popup.getContentView().getRootView().dispatchTouchEvent(
                android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertFalse(popup.isShowing());
        assertEquals(1.0f, main.getWindow().getAttributes().alpha, 0f);
    }

    @Test
    public void framePagesShowNoonItemsAtNoon() throws Exception {
        server.stop();
        // Moves two articles to 12:05 and 12:30 today, so the frame pages must print those
        // afternoon times in 24-hour form, each followed by a line break in the collected texts.
        server = startNews(ARTICLES.replace("%TODAY 09:30:00", "%TODAY 12:30:00").replace("%TODAY 08:00:00", "%TODAY 12:05:00"));
        // Two frames are set in the database before MainActivity builds its pages from them.
        new DBOperator(RuntimeEnvironment.getApplication()).initFrame(java.util.Arrays.asList(
                new FrameInfo("fstock", "Stocks", "http://news.example/frame/stock", "1", "s", "f"),
                new FrameInfo("fmacro", "Macro", "http://news.example/frame/macro", "2", "s", "f")));
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.view.View pages = main.findViewById(R.id.viewPager1);
        waitUntil(() -> texts(pages).contains("Alpha shares jump") && texts(pages).contains("Rates held steady"));
        String shown = texts(pages);
        assertTrue(shown, shown.contains(" 12:05\n") && shown.contains(" 12:30\n"));
    }

    @Test
    public void videoResumesOnlyWhatBufferingPausedAndClosesOnAStreamError() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("newsUrl", "http://news.example/static/clip.mp4").putExtra("title", "Clip");
        Activity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        io.vov.vitamio.widget.VideoView view = video.findViewById(R.id.surface_view);
        // Playback starts only after the dialog shown on opening is confirmed with its positive
        // button.
        android.app.AlertDialog noWifi = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        noWifi.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick(); // play on
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(view.isPlaying());
        // The info listener is read from the VideoView's private field and called directly with
        // the buffering events.
        android.media.MediaPlayer.OnInfoListener info =
                org.robolectric.util.ReflectionHelpers.getField(view, "mOnInfoListener");
        info.onInfo(null, android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertFalse(view.isPlaying());
        info.onInfo(null, android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertTrue(view.isPlaying());
        view.pause(); // the user pauses
        info.onInfo(null, android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        info.onInfo(null, android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertFalse("the user's pause holds", view.isPlaying());

        // A stream error must show the failure toast and finish the activity.
        shadowOf(view).getOnErrorListener().onError(null, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals("视频播放失败", toast());
        assertTrue(video.isFinishing());
    }

    /**
     * Returns the short class name of the next started activity, or null if none. Each call takes
     * that intent off the queue, so the menu loop checks one start per click.
     */
    private static String started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getShortClassName();
    }

    @Test
    public void slideMenuShowsTheServedRowsAndOpensEachScreen() throws Exception {
        // The splash runs first so the slide data file exists before the menu reads it.
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitUntil(() -> written(new File(FILES, "slidedata.txt")));
        Activity main = home();
        com.evtanix.stocknews.slide.view.SlideMenuView menu = null;
        main.findViewById(R.id.bLeftMenu).performClick();
        // The menu view is the parent of its container, looked up after the menu button has opened
        // it.
        menu = (com.evtanix.stocknews.slide.view.SlideMenuView) main.findViewById(R.id.ll_slide_menu_container).getParent();
        assertTrue(menu.isShown());
        ListView rows = menu.findViewById(R.id.lv_menu);
        String menuTexts = texts(menu);
        assertTrue(menuTexts, menuTexts.contains("Stock Picks") && menuTexts.contains("Top Story"));

        // Each fixed menu entry is paired by index with the activity it must start.
        int[] fixed = {R.id.rl_login_container, R.id.menu_msg, R.id.menu_push, R.id.menu_tzfg, R.id.menu_ask,
                R.id.ll_collect_container, R.id.ll_setting_container};
        String[] screens = {".LoginAndRegisterActivity", ".PushMsgActivity", ".PushSettingActivity", ".QuestionActivity",
                ".AskActivity", ".CollectionActivity", ".SettingActivity"};
        for (int i = 0; i < fixed.length; i++) {
            menu.findViewById(fixed[i]).performClick();
            assertEquals(screens[i], started(main));
        }
        // Served rows pick their target by kind: the first opens a template list with its view
        // type and URL, and the third opens a browser named after the row.
        shadowOf(rows).performItemClick(0);
        Intent template = shadowOf(main).getNextStartedActivity();
        assertEquals(TemplateListActivity.class.getName(), template.getComponent().getClassName());
        assertEquals(1, template.getIntExtra("viewType", 0));
        assertEquals("http://news.example/template?kind=ngzz", template.getStringExtra("url"));
        shadowOf(rows).performItemClick(2);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("Top Story", browser.getStringExtra("name"));
    }

    @Test
    public void homeButtonsOpenTheirScreensAndBackTwiceLeaves() throws Exception {
        Activity main = home();
        main.findViewById(R.id.iv_to_dingyue).performClick();
        assertEquals(".SubscribeActivity", started(main));
        main.findViewById(R.id.bPlus).performClick();
        // FrameSetActivity is started for a result, so it is read from the result queue rather
        // than with getNextStartedActivity.
        assertEquals(FrameSetActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The first back press only shows a toast and keeps the activity open; the second finishes
        // it.
        main.onBackPressed();
        assertEquals("再按一次退出程序", toast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void webFramePageCallsItsPluginThroughCordova() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The second frame, with "0" where the picks frame has "4", is shown as a Cordova web view
        // loading the frame's URL.
        new DBOperator(app).initFrame(java.util.Arrays.asList(
                new FrameInfo(FrameInfo.ID_JINRITUIJIAN, "Picks", "http://news.example/jrtj", "4", "s", "f"),
                new FrameInfo("web", "Web", "http://news.example/article/a1.html", "0", "s", "f")));
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        org.apache.cordova.CordovaWebView web = main.findViewById(R.id.cordovaWebView);
        waitUntil(() -> "http://news.example/article/a1.html".equals(shadowOf(web).getLastLoadedUrl()));
        Object cordova = shadowOf(web).getJavascriptInterface("cordova");
        // Calls the bridge's exec the way page script would, asking IntentPlugin for getInfo with
        // callback id cb7. The getClass() result may not be public, so the method is made
        // accessible first.
        java.lang.reflect.Method exec = cordova.getClass().getMethod("exec", String.class, String.class, String.class, String.class);
        exec.setAccessible(true);
        exec.invoke(cordova, "IntentPlugin", "getInfo", "[{\"seq\":\"a1\",\"title\":\"T\"}]", "cb7");
        // The plugin's answer must be evaluated back into the page under cb7 and include a font
        // size. The plugin also keeps the sent item in its static collectionInfo.
        waitUntil(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("cb7"));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("fontSize"));
        assertEquals("a1", com.evtanix.stocknews.plugin.IntentPlugin.collectionInfo.getSeq());
    }
}
