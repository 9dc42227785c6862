/*
 * HTTP helpers built on HttpURLConnection, plus builders for the news server's query URLs. Every
 * request goes through execute, which applies the shared timeout, writes an optional body, rejects
 * non-2xx status codes and returns the raw bytes. The public wrappers decode those bytes as text,
 * a bitmap or an XML answer. requestJson and downLoadImage turn any failure into null, while the
 * others let the exception through. The URL builders percent-encode each value with enc.
 */
package com.evtanix.stocknews.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Xml;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求与服务器地址
 */
public class HttpUtil {

    /** 资讯服务器 */
    private static final String NEWS_HOST = "http://news.example";

    /**
     * Milliseconds, applied separately to connecting and to each read, so a slow transfer can take
     * longer than this overall.
     */
    private static final int TIMEOUT = 15000;

    public static boolean isNetworkConnected(Context context) {
        // A null service, no active network, or a network that is present but not connected all
        // return false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getRequest(String url) throws ClientProtocolException, IOException {
        return new String(execute(url, "GET", null, null), "UTF-8");
    }

    public static String postRequestWithNoParam(String url) throws ClientProtocolException, IOException {
        // An empty body still makes execute open the output stream, so the POST goes out with zero
        // length and no content type.
        return new String(execute(url, "POST", new byte[0], null), "UTF-8");
    }

    public static String postRequestWithParams(String url, Map<String, String> params)
            throws ClientProtocolException, IOException {
        return postRequestWithParams(url, params, "UTF-8");
    }

    /** 表单提交，参数按 charset 编码 */
    public static String postRequestWithParams(String url, Map<String, String> params, String charset)
            throws ClientProtocolException, IOException {
        // Pairs are joined in the map's iteration order. A key "a b" with value "x&y" becomes
        // a+b=x%26y, and a null value is sent as the text null.
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(e.getKey(), charset)).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), charset));
        }
        // The response is decoded with the same charset used for the request.
        return new String(execute(url, "POST", body.toString().getBytes(charset),
                "application/x-www-form-urlencoded; charset=" + charset), charset);
    }

    /** 失败时返回null */
    public static String requestJson(String url) {
        try {
            return getRequest(url);
        } catch (Exception e) {
            return null;
        }
    }

    /** 失败时返回null */
    public static Bitmap downLoadImage(String url) {
        try {
            byte[] data = execute(url, "GET", null, null);
            // decodeByteArray returns null for bytes that are not an image, so null covers both
            // failed requests and unreadable data.
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 问股：以XML提交问题，返回的回答在 askinfo_content，配图地址（若有）在 askinfo_pic_url
     */
    public static HashMap<String, String> postXmlForAsk(String url, String userCode, String question)
            throws IOException, XmlPullParserException {
        // Both values are escaped so that characters such as < or & in a question cannot break the
        // XML.
        String xml = "<ask><usercode>" + escape(userCode) + "</usercode><question>" + escape(question) + "</question></ask>";
        String answer = new String(execute(url, "POST", xml.getBytes("UTF-8"), "text/xml; charset=UTF-8"), "UTF-8");
        HashMap<String, String> map = new HashMap<String, String>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(answer));
        // Only start tags are handled; nextText reads the element's text and moves to its end tag.
        // A repeated content tag overwrites the earlier one, and an empty picurl is left out of
        // the map.
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            if ("content".equals(parser.getName())) {
                map.put("askinfo_content", parser.nextText());
            } else if ("picurl".equals(parser.getName())) {
                String pic = parser.nextText();
                if (pic.length() > 0) {
                    map.put("askinfo_pic_url", pic);
                }
            }
        }
        // An answer without content is an error rather than an empty map.
        if (!map.containsKey("askinfo_content")) {
            throw new XmlPullParserException("no content in answer");
        }
        return map;
    }

    private static String escape(String s) {
        // & is replaced first so that the & inside the later &lt; and &gt; is not escaped again;
        // null becomes the text null.
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** 请求失败（无法连接或状态码非2xx）时抛出异常 */
    private static byte[] execute(String url, String method, byte[] body, String contentType) throws IOException {
        // The connection is disconnected in finally whether the request succeeds or throws.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method);
            // GET calls pass a null body, so output is enabled only for requests that send data.
            if (body != null) {
                conn.setDoOutput(true);
                if (contentType != null) {
                    conn.setRequestProperty("Content-Type", contentType);
                }
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            // Any status outside 200 to 299 becomes a ClientProtocolException, an IOException
            // subtype, carrying the code and the URL.
            if (code < 200 || code >= 300) {
                throw new ClientProtocolException("HTTP " + code + " for " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                data.write(buf, 0, n);
            }
            in.close();
            return data.toByteArray();
        } finally {
            conn.disconnect();
        }
    }

    /**
     * null becomes the text null before encoding; if encoding throws, the value is returned
     * unencoded.
     */
    private static String enc(String s) {
        try {
            return URLEncoder.encode(String.valueOf(s), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** 今日推荐列表 */
    public static String getJRTJNewsUrl(String answer, int page) {
        return NEWS_HOST + "/jrtj/list?answer=" + enc(answer) + "&page=" + page;
    }

    /** 今日推荐列表（个性化推荐，带用户id） */
    public static String getJRTJNewsUrl(String answer, int page, String userId) {
        // Appends the user id to the same list URL, so both variants share the answer and page
        // handling.
        return getJRTJNewsUrl(answer, page) + "&userid=" + enc(userId);
    }

    public static String getUserTypeUrl(String answer) {
        return NEWS_HOST + "/jrtj/usertype?answer=" + enc(answer);
    }

    public static String getDYColumnDetials(String listId, int page) {
        return NEWS_HOST + "/column/detail?listid=" + enc(listId) + "&page=" + page;
    }

    public static String getDYSubscibeUrl(String ename, String userId, String relationId) {
        return NEWS_HOST + "/sub/add" + columnQuery(ename, userId, relationId);
    }

    public static String getDYUnsubscibeUrl(String ename, String userId, String relationId) {
        return NEWS_HOST + "/sub/del" + columnQuery(ename, userId, relationId);
    }

    public static String getDYMySubscribeUrl(String userId) {
        return NEWS_HOST + "/sub/mine?userid=" + enc(userId);
    }

    /** 批量订阅，listIds 以逗号分隔 */
    public static String getSubLotsOfUrl(String userId, String listIds) {
        return NEWS_HOST + "/sub/batch?userid=" + enc(userId) + "&ids=" + enc(listIds);
    }

    /** 把匿名用户的订阅同步到登录用户 */
    public static String getSynchDataUrl(String defaultUid, String userId) {
        // defaultUid goes into from and userId into to.
        return NEWS_HOST + "/sub/sync?from=" + enc(defaultUid) + "&to=" + enc(userId);
    }

    public static String getMyPushListsUrl(String userId) {
        return NEWS_HOST + "/push/mine?userid=" + enc(userId);
    }

    public static String getPushOnUrl(String ename, String userId, String relationId) {
        return NEWS_HOST + "/push/on" + columnQuery(ename, userId, relationId);
    }

    public static String getPushOffUrl(String ename, String userId, String relationId) {
        return NEWS_HOST + "/push/off" + columnQuery(ename, userId, relationId);
    }

    private static String columnQuery(String ename, String userId, String relationId) {
        // Shared by subscribe, unsubscribe and push on and off, so all four send ename, userid and
        // relationid in the same form.
        return "?ename=" + enc(ename) + "&userid=" + enc(userId) + "&relationid=" + enc(relationId);
    }
}
