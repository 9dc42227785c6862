/*
 * Exercises DBOperator against the app's real SQLite database: frames, per-user subscriptions, the
 * collection, paged push messages, ask history, recommended news, and the upgrade from an older
 * schema. Each test gets an application started afresh through TestMyApplication, which clears the
 * database helper singleton. upgradedFrom closes that helper and rebuilds the database file by
 * hand; the next DBOperator then reopens the file and runs the upgrade.
 */
package com.evtanix.stocknews.db;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.evtanix.stocknews.MyApplication;
import com.evtanix.stocknews.entity.AskInfo;
import com.evtanix.stocknews.entity.CollectionInfo;
import com.evtanix.stocknews.entity.ColumnInfo;
import com.evtanix.stocknews.entity.FrameInfo;
import com.evtanix.stocknews.entity.JrtjNews;
import com.evtanix.stocknews.entity.PushMsgInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBOperatorTest {

    private DBOperator db;

    @Before
    public void setUp() {
        db = new DBOperator(RuntimeEnvironment.getApplication());
    }

    private static ColumnInfo column(String name, String ename, String relationId) {
        // Only name, ename and relationId vary between columns. Subscription lookups match on
        // ename, relationId and the user id.
        return new ColumnInfo("c1", name, "img", "summary", relationId, ename, "4.5", 120, 1, "1");
    }

    @Test
    public void defaultFramesAreReadBackInStoredOrder() {
        ((MyApplication) RuntimeEnvironment.getApplication()).insertDefaultFrame(db);
        // Rewrites the frames with what queryFrame read and then reads them again, so the stored
        // order must survive a rewrite: ID_JINRITUIJIAN first with view type 4, then a frame with
        // type 3.
        db.initFrame(db.queryFrame());
        List<FrameInfo> frames = db.queryFrame();
        assertEquals(2, frames.size());
        assertEquals(FrameInfo.ID_JINRITUIJIAN, frames.get(0).getId());
        assertEquals("4", frames.get(0).getViewType());
        assertEquals("3", frames.get(1).getViewType());
        assertEquals("http://news.example/frame/24h", frames.get(1).getUrl());
    }

    @Test
    public void subscriptionsAreKeptPerUser() {
        db.insertIntoMySubList(column("A", "e1", "r1"), "u1");
        db.insertIntoMySubList(column("B", "e2", "r2"), "u1");
        assertTrue(db.isExistInMySubList("e1", "r1", "u1"));
        assertFalse(db.isExistInMySubList("e1", "r1", "u2"));
        // Deleting e1 for u1 leaves u1's other column, so one row remains.
        db.deleteFromMySubList("e1", "r1", "u1");
        assertFalse(db.isExistInMySubList("e1", "r1", "u1"));
        assertEquals(1, db.queryMySubColumns("u1").size());

        // UpdateMysuList replaces u1's whole list: e2 from before is gone, and only the two new
        // columns remain.
        db.UpdateMysuList(Arrays.asList(column("C", "e3", "r3"), column("D", "e4", "r4")), "u1");
        List<ColumnInfo> mine = db.queryMySubColumns("u1");
        assertEquals(2, mine.size());
        assertTrue(db.isExistInMySubList("e3", "r3", "u1"));
        assertFalse(db.isExistInMySubList("e2", "r2", "u1"));
    }

    @Test
    public void collectionIsAddedListedAndDeleted() {
        CollectionInfo info = new CollectionInfo();
        info.setSeq("s1");
        info.setTitle("Title");
        info.setUrl("http://news.example/article/s1.html");
        db.addToCollect(info);
        // Adding the same seq a second time still leaves a single row.
        db.addToCollect(info);
        assertEquals(1, db.queryCollect().size());
        assertTrue(db.isExistInCollect("s1"));
        db.deleteCollect(new String[] {"s1"});
        assertTrue(db.queryCollect().isEmpty());
    }

    @Test
    public void pushMessagesAreStoredAndPaged() {
        for (int i = 0; i < 25; i++) {
            // Stores 25 messages for u1 with rising times. Pages hold 20, so page 0 has 20 and
            // page 1 the remaining 5, newest first, which puts the i = 24 message at the top of
            // page 0.
            db.insertPush("id" + i, "desc" + i, "url" + i, String.format("2026-12-%02d 10:00:00", i + 1), "u1");
        }
        assertTrue(db.isExistPush("id3"));
        assertFalse(db.isExistPush("other"));
        List<PushMsgInfo> page0 = db.queryPushMsgs(0, "u1");
        List<PushMsgInfo> page1 = db.queryPushMsgs(1, "u1");
        assertEquals(20, page0.size());
        assertEquals(5, page1.size());
        assertEquals("2026-12-25", page0.get(0).getDate());
        assertTrue(db.queryPushMsgs(0, "u2").isEmpty());
    }

    @Test
    public void askHistoryIsKeptAndCleared() {
        db.insertAskHistory(new AskInfo("question", "2026-12-15 10:00:00", AskInfo.TYPE_QUESTION));
        db.insertAskHistory(new AskInfo("answer", "pic", "2026-12-15 10:00:01", AskInfo.TYPE_ANSWER));
        List<AskInfo> history = db.queryAskInfos();
        assertEquals(2, history.size());
        // Rows come back in insertion order, and only the answer carries a picture address.
        assertEquals("pic", history.get(1).getPic_url());
        assertEquals(1, db.clearAskHistory());
        assertTrue(db.queryAskInfos().isEmpty());
    }

    /** The app's database as an older version left it (version 7, with the given tables), opened by this version. */
    private static DBOperator upgradedFrom(String... tables) {
        Application app = RuntimeEnvironment.getApplication();
        // The helper is closed before the file is deleted, so the next DBOperator opens the
        // hand-built file instead of a connection still held open.
        MyDatabaseHelper.getInstance(app).close();
        app.deleteDatabase("stockNews");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("stockNews"), null);
        for (String table : tables) {
            old.execSQL(table);
        }
        // Version 7 is below the helper's current version, so opening the file runs the upgrade on
        // these tables.
        old.setVersion(7);
        old.close();
        return new DBOperator(app);
    }

    @Test
    public void anOlderDatabaseGetsTheAskHistoryAndTheCollectionColumnsItLacks() {
        String collection = "create table collection(id integer primary key,seq varchar,title varchar,time varchar,url varchar,"
                + "share_weixin_title varchar,share_weixin_url varchar,share_qq_title varchar,share_qq_url varchar,"
                + "share_sina_title varchar,share_sina_url varchar";
        // Three starting points: neither a collection nor an ask history; a collection without its
        // last three columns plus an ask history without a picture column; a full collection with
        // no ask history. Each must end at version 8 with ask pictures and collection column names
        // working.
        for (String[] tables : new String[][] {{"create table push_v8(id varchar)"}, // no collection, no ask history
                {collection + ")", "create table ask_history(content varchar,record_time varchar,is_ask int)"},
                {collection + ",classids varchar,columnname varchar,listid varchar)"}}) {
            DBOperator db = upgradedFrom(tables);
            db.insertAskHistory(new AskInfo("answer", "pic", "2026-12-15 10:00:01", AskInfo.TYPE_ANSWER));
            assertEquals("pic", db.queryAskInfos().get(0).getPic_url());
            CollectionInfo info = new CollectionInfo();
            info.setSeq("s1");
            info.setColumnName("Macro Watch");
            db.addToCollect(info);
            assertEquals("Macro Watch", db.queryCollect().get(0).getColumnName());
            assertEquals(8, MyDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().getVersion());
        }
    }

    private static JrtjNews jrtj(String seq, String tag) {
        return new JrtjNews(seq, "2026-12-15 10:00:00", "t", "col", tag, "u", "", null, 0, "", 0, "webview", "1");
    }

    private static String seqs(List<JrtjNews> list) {
        StringBuilder sb = new StringBuilder();
        for (JrtjNews n : list) {
            sb.append(n.getSeq()).append(' ');
        }
        return sb.toString();
    }

    @Test
    public void recommendedNewsKeepsItsTagLabelAndTheServersOrder() {
        db.addJrtjNews(Arrays.asList(jrtj("s1", JrtjNews.TAG_DUJIA), jrtj("s2", "")), "1"); // kept on leaving the home
        // The tag survives storage, and rows come back in the order they were given.
        assertEquals(JrtjNews.TAG_DUJIA, db.queryJrtjNews("1").get(0).getStag());
        assertEquals("s1 s2 ", seqs(db.queryJrtjNews("1")));
        db.mergerToJrtj(Arrays.asList(jrtj("s0", ""), jrtj("s1", ""))); // a refresh brings s0 on top
        assertEquals("s0 s1 s2 ", seqs(db.queryJrtjNews("1")));
    }
}
