package com.evtanix.stocknews.tools;

import static org.junit.Assert.*;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.client.ClientProtocolException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    private static final String SP = "hexin_preference";

    @Test
    public void preferencesAreSavedWithTheirDefaults() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals("", SPConfig.getStringSPValue(ctx, SP, "questions_columns"));
        assertEquals("_", SPConfig.getStringSPValueAnswer(ctx, SP, "questions_answer"));
        assertEquals(0, SPConfig.getLongSPValue(ctx, SP, "the_last_refresh_token_qq_time"));
        assertEquals(1, SPConfig.getIntSPValue(ctx, SP, "fromBack", 1));
        SPConfig.saveStringSPValue(ctx, SP, "questions_columns", "a_1,b_2");
        SPConfig.saveLongSPValue(ctx, SP, "t", 42L);
        SPConfig.saveBooleanSPValue(ctx, SP, "is_night_mode", true);
        SPConfig.saveIntSPValue(ctx, SP, "fromBack", 0);
        assertEquals("a_1,b_2", SPConfig.getStringSPValue(ctx, SP, "questions_columns", "x"));
        assertEquals(42L, SPConfig.getLongSPValue(ctx, SP, "t"));
        assertTrue(SPConfig.getBooleanSPValue(ctx, SP, "is_night_mode", false));
        assertEquals(0, SPConfig.getIntSPValue(ctx, SP, "fromBack", 1));
        assertEquals(CommonUtil.getDefaultUid(ctx), CommonUtil.getDefaultUid(ctx));
    }

    @Test
    public void requestsReachTheServerAndFailuresRaise() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            String answer = exchange.getRequestMethod() + " " + new String(body, "UTF-8");
            int code = path.equals("/missing") ? 404 : 200;
            exchange.sendResponseHeaders(code, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer.getBytes("UTF-8"));
            }
        });
        server.start();
        String base = "http://localhost:" + server.getAddress().getPort();
        try {
            assertEquals("GET ", HttpUtil.getRequest(base + "/a"));
            assertEquals("POST ", HttpUtil.postRequestWithNoParam(base + "/a"));
            assertEquals("POST k=%E4%BD%A0", HttpUtil.postRequestWithParams(base + "/a",
                    Collections.singletonMap("k", "你"), "UTF-8"));
            try {
                HttpUtil.postRequestWithNoParam(base + "/missing");
                fail("a failed request must raise");
            } catch (ClientProtocolException expected) {
            }
            assertNull(HttpUtil.requestJson(base + "/missing"));
            assertNull(HttpUtil.downLoadImage(base + "/missing"));
        } finally {
            server.stop(0);
        }
    }
}
