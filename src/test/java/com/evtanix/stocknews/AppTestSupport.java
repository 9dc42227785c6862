/*
 * Test helpers for running the app against a local news server under Robolectric. startNews writes
 * article, column and site JSON into a new temporary folder and serves it with NewsServer on port
 * 80. waitUntil and settle then drive the main looper while background threads work. written and
 * texts check files and screens.
 */
package com.evtanix.stocknews;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubs.backend.NewsServer;

/** Starts the backend's stand-in on its own test data, and lets the main looper and background work run. */
public final class AppTestSupport {

    /**
     * Three articles: startNews gives the first two today's date, and the third keeps a fixed past
     * date. Each column value joins a column's ename and relationid from COLUMNS, as in macro_101.
     */
    public static final String ARTICLES = "[{'seq':'a1','title':'Rates held steady','ctime':'%TODAY 09:30:00','column':'macro_101',"
            + "'digest':'The bank kept rates.','tag':'独家','stock':{'code':'600001','name':'Alpha'},'pics':['/static/p1.png']},"
            + "{'seq':'a2','title':'Alpha shares jump','ctime':'%TODAY 08:00:00','column':'stock_102','digest':'Up eight percent.'},"
            + "{'seq':'a3','title':'Funds recover','ctime':'2024-05-19 16:00:00','column':'fund_201','digest':'Funds rose.'}]";
    public static final String COLUMNS = "[{'ename':'macro','relationid':'101','name':'Macro Watch','summary':'Daily macro',"
            + "'channelId':'finance','point':4.5,'subnum':12000,'recommend':true,'push':true},"
            + "{'ename':'stock','relationid':'102','name':'Stock Track','summary':'Movers','channelId':'finance','point':4,"
            + "'subnum':80,'recommend':true,'push':true},"
            + "{'ename':'fund','relationid':'201','name':'Fund Weekly','summary':'Funds','channelId':'wealth','point':3.5,'subnum':5}]";
    /**
     * userTypes is keyed by _, the value that SPConfig.getStringSPValueAnswer returns when no
     * answer is stored.
     */
    public static final String SITE = "{'pageSize':2,'channels':[{'channelId':'finance','name':'Finance'},{'channelId':'wealth','name':'Wealth'}],"
            + "'frames':[{'uid':'017b3e563e5f491e9de95eb5f5daf87a','name':'Picks','dataUrl':'/jrtj','viewType':'4','statId':'s1','fid':'f1'},"
            + "{'uid':'f24','name':'24h','dataUrl':'/frame/24h','viewType':'3','statId':'s2','fid':'f2'},"
            + "{'uid':'fmacro','name':'Macro','dataUrl':'/frame/macro','viewType':'2','statId':'s3','fid':'f3'}],"
            + "'slide':[{'icon':'/static/i1.png','name':'Stock Picks','dataUrl':'/template?kind=ngzz','viewType':1,'statId':'m1'},"
            + "{'icon':'/static/i2.png','name':'Rolling','dataUrl':'/template?kind=gspt','viewType':2,'statId':'m2'},"
            + "{'icon':'/static/i3.png','name':'Top Story','dataUrl':'/article/a1.html','viewType':0,'statId':'m3'}],"
            + "'gxtj':{},'userTypes':{'_':1},"
            + "'accounts':[{'name':'股民老王','password':'123456','userid':'10001'}]}";

    /**
     * Holds only static helpers, so no instances are made.
     */
    private AppTestSupport() {
    }

    /** Writes the test data (today's date in the articles) to a fresh folder and serves it on port 80. */
    public static NewsServer startNews() throws Exception {
        return startNews(ARTICLES);
    }

    /** The same, serving the given articles ('%TODAY' in them stands for today's date). */
    public static NewsServer startNews(String articles) throws Exception {
        // A new folder per call keeps one test's files out of another's.
        File dir = Files.createTempDirectory("news").toFile();
        // Uses the default time zone and the same yyyy-MM-dd form as the ctime values, so the
        // articles fall on the device's today.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        write(dir, "articles.json", articles.replace("%TODAY", today));
        write(dir, "columns.json", COLUMNS);
        write(dir, "site.json", SITE);
        return NewsServer.start(dir, 80);
    }

    private static void write(File dir, String name, String json) throws Exception {
        // Every single quote becomes a double quote, so the data cannot contain apostrophes in its
        // text.
        Files.write(new File(dir, name).toPath(), json.replace('\'', '"').getBytes("UTF-8"));
    }

    /** Whether a JSON file that the app writes in the background is whole (it exists before it is written). */
    public static boolean written(File file) {
        String json = com.evtanix.stocknews.tools.CommonUtil.readStringCache(file);
        // A file counts as whole only when its content ends with } or ]; a missing or unreadable
        // file gives false.
        return json != null && (json.endsWith("}") || json.endsWith("]"));
    }

    /** Runs the main looper until the condition holds (background threads go on meanwhile). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // idle runs everything queued on the main looper, such as results posted through a
            // main-thread Handler, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails the test after 60 seconds rather than hanging.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // The short sleep lets pool threads make progress before the next idle pass.
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while, for work whose end shows nothing to wait for. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Keeps idling for the whole period even if the work ends early.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The visible texts under a view, one per line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // An invisible or gone view hides its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, and texts are listed depth-first in child order.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
