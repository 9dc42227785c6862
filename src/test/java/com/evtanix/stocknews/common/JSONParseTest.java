/*
 * Feeds hand-written JSON to JSONParse's static parsers and checks the entity fields they fill in:
 * home feed news, frame news items, column info, subscription lists, the combined
 * recommended-columns-and-channels payload, and frame lists. Each input is built inline, so every
 * expected value can be read straight from the strings above it.
 */
package com.evtanix.stocknews.common;

import static org.junit.Assert.*;

import com.evtanix.stocknews.entity.ChannelData;
import com.evtanix.stocknews.entity.ColumnInfo;
import com.evtanix.stocknews.entity.FrameInfo;
import com.evtanix.stocknews.entity.FrameNews;
import com.evtanix.stocknews.entity.JrtjNews;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JSONParseTest {

    @Test
    public void homeFeedsAreParsed() throws Exception {
        JSONArray jrtj = new JSONArray("[{\"seq\":\"1\",\"ctime\":\"2026-12-15 10:00:00\",\"title\":\"T1\",\"column\":\"C\","
                + "\"tag\":\"独家\",\"url\":\"http://news.example/article/1.html\",\"showtype\":2,\"pics\":[\"p1\",\"p2\",\"p3\"]}]");
        // The second argument comes back as the item's user type. The type reads webview although
        // the input has no field of that name.
        JrtjNews news = JSONParse.transToJrtjNewsList(jrtj, "1").get(0);
        assertEquals("T1", news.getTitle());
        assertEquals("独家", news.getStag());
        assertEquals("webview", news.getType());
        assertEquals(3, news.getPicUrls().length);
        assertEquals("1", news.getUserType());

        JSONArray frame = new JSONArray("[{\"seq\":\"1\",\"url\":\"u1\",\"title\":\"A\",\"firstStockInfo\":{\"code\":\"600000\",\"name\":\"S\"}},"
                + "{\"seq\":\"2\",\"url\":\"u2\",\"title\":\"B\"},{\"seq\":\"3\",\"title\":\"no url\"}]");
        List<FrameNews> items = JSONParse.transToFrameNewsList(frame);
        // The third item has no url and is dropped, so two of the three remain.
        assertEquals(2, items.size());
        assertEquals("600000", items.get(0).getCode());
        assertNull("an item without a stock keeps none", items.get(1).getCode());
    }

    @Test
    public void columnsAndChannelsAreParsed() throws Exception {
        ColumnInfo info = JSONParse.parseColumnInfo(new JSONObject("{\"name\":\"Col\",\"relationid\":\"r1\","
                + "\"categoryEname\":\"e1\",\"point\":\"4.5\",\"subnum\":12000,\"issub\":1,\"ispush\":\"1\"}"));
        assertEquals("Col", info.getColumnName());
        assertEquals("e1", info.getCategoryEname());
        assertEquals(12000, info.getSubnum());
        // issub 1 here and issub 2 in the subscription list below both come back as SUBSCIBED. The
        // subscription list also accepts point as a number rather than a string.
        assertEquals(ColumnInfo.SUBSCIBED, info.isIsSubscribed());

        List<ColumnInfo> mine = JSONParse.transToMysubsList(new JSONArray("[{\"name\":\"X\",\"point\":1,\"issub\":2}]"));
        assertEquals(ColumnInfo.SUBSCIBED, mine.get(0).isIsSubscribed());

        List<ColumnInfo> recommended = new ArrayList<ColumnInfo>();
        List<ChannelData> channels = new ArrayList<ChannelData>();
        // The parser fills the two lists passed in rather than returning them. Position arrives as
        // the string "2" and is read back as an int.
        JSONParse.parseDyPdTjJson("{\"column\":[{\"name\":\"R\",\"relationid\":\"r\",\"ename\":\"e\"}],"
                + "\"channel\":[{\"name\":\"Ch\",\"position\":\"2\",\"channelId\":\"7\",\"url\":\"http://news.example/c\"}]}",
                recommended, channels);
        assertEquals("R", recommended.get(0).getColumnName());
        assertEquals(2, channels.get(0).getPosition());
        assertEquals("7", channels.get(0).getChannelId());
    }

    @Test
    public void framesAreParsed() {
        List<FrameInfo> frames = JSONParse.transToFrameInfoList("{\"pageItems\":[{\"uid\":\"f1\",\"name\":\"N\","
                + "\"dataUrl\":\"http://news.example/frame/f1\",\"viewType\":\"3\",\"statId\":\"s\",\"fid\":\"x\"}]}");
        assertEquals("f1", frames.get(0).getId());
        assertEquals("3", frames.get(0).getViewType());
        // A null payload gives null, not an empty list.
        assertNull(JSONParse.transToFrameInfoList(null));
    }
}
