/*
 * Turns JSON received from the server into the app's news, column, channel, frame and slide
 * entities. Most public trans* methods loop over a JSONArray and hand each element to a parse*
 * helper, keeping only non-null results. Fields are read with optString/optInt, so a missing key
 * becomes "" or 0 instead of an exception. A few methods parse a raw string themselves and then
 * either return a list (or null) or append to lists the caller supplies. Every method is static
 * and no state is shared, so calls can come in any order.
 */
package com.evtanix.stocknews.common;

import android.util.Log;

import com.evtanix.stocknews.entity.ChannelData;
import com.evtanix.stocknews.entity.ColumnInfo;
import com.evtanix.stocknews.entity.ColumnNews;
import com.evtanix.stocknews.entity.FrameInfo;
import com.evtanix.stocknews.entity.FrameNews;
import com.evtanix.stocknews.entity.HotNews;
import com.evtanix.stocknews.entity.JrtjNews;
import com.evtanix.stocknews.entity.NGZZNews;
import com.evtanix.stocknews.entity.NewsMode;
import com.evtanix.stocknews.entity.RollNews;
import com.evtanix.stocknews.entity.SlideItemInfo;
import com.evtanix.stocknews.tools.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @说明：解析服务器返回的json格式数据，构造出指定的对象
 */
public class JSONParse {
	/**
	 * Log tag used only by parseSlideData's two error branches.
	 */
	public static final String TAG = "JSONParse";

	/**
	 * 构建轮播图数据
	 * @param data 获取到的json数据
	 * @return
	 */
	public static List<SlideItemInfo> parseSlideData(String data) {
		List<SlideItemInfo> infos = null;
		if (data == null) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(data);
			// A missing or non-array pageItems leaves infos null, so the caller gets null here
			// rather than an empty list; an empty array gives an empty list.
			JSONArray slideItems = obj.optJSONArray("pageItems");
			if (slideItems != null) {
				infos = new ArrayList<SlideItemInfo>();
				final int length = slideItems.length();
				SlideItemInfo info = null;
				for (int i = 0; i < length; i++) {
					// optJSONObject returns null for an element that is not an object;
					// parseSlideItem then returns null and the element is skipped.
					info = parseSlideItem(slideItems.optJSONObject(i));
					if (info != null) {
						infos.add(info);
					}
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "parseSlideData():JSONException="+e.getMessage());
			infos = null;
		}catch(Exception e){
			Log.e(TAG, "parseSlideData():Exception="+e.getMessage());
			infos = null;
		}
		return infos;
	}

	/**
	 * 构建SlideItemInfo对象
	 * @param obj JSOBObject对象
	 * @return SlideItemInfo对象
	 */
	private static SlideItemInfo parseSlideItem(JSONObject obj) {
		SlideItemInfo info = null;
		if (obj != null) {
			info = new SlideItemInfo();
			info.setIconUrl(obj.optString("icon"));
			info.setName(obj.optString("name"));
			info.setDataUrl(obj.optString("dataUrl"));
			// optInt yields 0 when viewType is absent or not numeric, so 0 doubles as the default
			// view type.
			info.setViewType(obj.optInt("viewType"));
			info.setStatId(obj.optString("statId"));
		}
		return info;
	}
	
	/**
	 * 构建财经要闻
	 * @param array JSONArray对象
	 * @return
	 */
	public static ArrayList<NewsMode> transGSPT(JSONArray array) {
		ArrayList<NewsMode> news = new ArrayList<NewsMode>();

		NewsMode mode;
		// The array must be non-null here; transNGZZ instead returns an empty list for null.
		int len = array.length();
		for (int i = 0; i < len; i++) {
			mode = parseGSPTItem(array.optJSONObject(i));
			if (mode != null) {
				news.add(mode);
			}
		}
		return news;
	}

	/**
	 * 构建RollNews对象
	 * @param json JSONObject对象
	 * @return RollNews对象
	 */
	private static NewsMode parseGSPTItem(JSONObject json) {
		RollNews news = null;
		// 根据bq字段，获取是否有广告
		if (json != null) {
			// Only a bq equal to 2 drops the item. For example, bq absent, JSON null or 1 keeps
			// it, while bq 2 or the string "2" (optInt coerces it) returns null.
			if (json.isNull("bq") || json.optInt("bq") != 2) {
				String ctime = json.optString("ctime");
				String source = json.optString("source");
				String title = json.optString("title");
				int hot = json.optInt("hot");
				String url = json.optString("url");
				String digest = json.optString("digest");
				String seq = json.optString("seq");
				news = new RollNews(ctime, source, title, hot, url, digest,
						seq);
			}
		}
		return news;
	}

	/**
	 * 构建牛股追踪
	 * @param array
	 * @return
	 */
	public static ArrayList<NewsMode> transNGZZ(JSONArray array) {
		ArrayList<NewsMode> news = new ArrayList<NewsMode>();
		if (array != null) {
			NewsMode mode;
			int len = array.length();
			for (int i = 0; i < len; i++) {
				mode = parseNGZZItem(array.optJSONObject(i));
				if (mode != null) {
					news.add(mode);
				}
			}
		}
		return news;
	}

	/**
	 * 构建NGZZNews对象
	 * @param json JSONObject对象
	 * @return NGZZNews对象
	 */
	private static NewsMode parseNGZZItem(JSONObject json) {
		NGZZNews news = null;
		if (json != null) {
			// When firstStockInfo is absent, the StockInfo gets empty code and name rather than
			// being null, so every NGZZNews carries a StockInfo.
			JSONObject jsonObject = json.optJSONObject("firstStockInfo");
			NGZZNews.StockInfo stockInfo = new NGZZNews.StockInfo();
			if (jsonObject != null) {
				stockInfo.code = jsonObject.optString("code");
				stockInfo.name = jsonObject.optString("name");
			} else {
				stockInfo.code = "";
				stockInfo.name = "";
			}
			String cTime = json.optString("ctime");
			String title = json.optString("title");
			String url = json.optString("url");
			String seq = json.optString("seq");
			news = new NGZZNews(stockInfo, cTime, title, url, seq);
		}
		return news;
	}

	/**
	 * 构建财经要闻列表
	 * @param array JSONArray对象
	 * @return 财经要闻列表
	 */
	public static ArrayList<HotNews> transToHotNewsList(JSONArray array) {
		ArrayList<HotNews> hotNewsList = new ArrayList<HotNews>();
		HotNews news;
		// Precondition: array must be non-null.
		int len = array.length();
		for (int i = 0; i < len; i++) {
			news = parseHotNewsItem(array.optJSONObject(i));
			if (news != null) {
				hotNewsList.add(news);
			}
		}
		return hotNewsList;
	}
	
	/**
	 * Parses recommended news and passes userType unchanged into every JrtjNews; array must be
	 * non-null.
	 */
	public static ArrayList<JrtjNews> transToJrtjNewsList(JSONArray array,String userType) {
		ArrayList<JrtjNews> list = new ArrayList<JrtjNews>();
		JrtjNews news;
		int len = array.length();
		for (int i = 0; i < len; i++) {
			news = parseJrtjNewsItem(array.optJSONObject(i),userType);
			if (news != null) {
				list.add(news);
			}
		}
		return list;
	}

	/**
	 * 构建栏目新闻列表
	 * @param array JSONArray对象
	 * @return 栏目新闻列表
	 */
	public static List<ColumnNews> transToColumnNewsList(JSONArray array) {
		ArrayList<ColumnNews> newsList = new ArrayList<ColumnNews>();
		ColumnNews news;
		int len = array.length();
		for (int i = 0; i < len; i++) {
			news = parseColumnNews(array.optJSONObject(i));
			if (news != null) {
				newsList.add(news);
			}
		}
		return newsList;
	}

	/**
	 * 构建所有频道列表
	 * @param array JSONArray对象
	 * @return 所有频道列表
	 */
	public static ArrayList<ColumnInfo> transToColumnsList(JSONArray array) {
		ArrayList<ColumnInfo> columnsList = new ArrayList<ColumnInfo>();
		ColumnInfo columnInfo;
		int len = array.length();
		for (int i = 0; i < len; i++) {
			columnInfo = parseColumnInfo(array.optJSONObject(i));
			if (columnInfo != null) {
				columnsList.add(columnInfo);
			}
		}
		return columnsList;
	}

	/**
	 * 构建我的订阅列表
	 * @param array JSONArray对象
	 * @return 我的订阅列表
	 */
	public static ArrayList<ColumnInfo> transToMysubsList(JSONArray array) {
		// Reuses the channel parser on a fresh list, then sets the subscribed flag to 1 on every
		// entry, overriding whatever issub the JSON held.
		ArrayList<ColumnInfo> mysubslist = transToColumnsList(array);
		for (int i = 0; i < mysubslist.size(); i++) {
			mysubslist.get(i).setIsSubscribed(1);

		}
		return mysubslist;
	}

	/**
	 * 构建HotNews对象
	 * @param json JSONObject
	 * @return HotNews对象
	 */
	private static HotNews parseHotNewsItem(JSONObject json) {
		HotNews news = null;
		if (json != null) {
			int hot = json.optInt("hot");
			String title = json.optString("title");
			String summary = json.optString("summary");
			String comment = json.optString("comment");
			String picUrl = json.optString("pic");
			String createTime = json.optString("ctime");
			String stocks = json.optString("stocks");
			String url = json.optString("url");
			String seq = json.optString("seq");
			String type = json.optString("type");
			// The constant 0 is always passed in the position after seq; the JSON has no field for
			// it.
			news = new HotNews(hot, title, summary, comment, picUrl, createTime,
					stocks, url, seq, 0, type);
		}
		return news;
	}

	/**
	 * 构建ColumnInfo对象
	 * @param json JSONObject对象
	 * @return ColumnInfo
	 */
	public static ColumnInfo parseColumnInfo(JSONObject json) {
		ColumnInfo info = null;
		if (json != null) {
			String channelID = json.optString("channelId");
			String columnName = json.optString("name");
			String imagelink = json.optString("imagelink");
			String summary = json.optString("summary");
			String relationid = json.optString("relationid");
			String categoryEname = json.optString("categoryEname");
			String mypoint = json.optString("point");
			int subnum = json.optInt("subnum");
			// issub is read as an int; the recommended and pushable column parsers below pass the
			// constant 2 in this position instead.
			int issub = json.optInt("issub");
			String ispush = json.optString("ispush");
			info = new ColumnInfo(channelID, columnName, imagelink, summary,
					relationid, categoryEname, mypoint, subnum, issub, ispush);
		}
		return info;
	}
	
	/** 
	 * 构建JrtjNews对象
	 * @param json JSONObject对象
	 * @param userType 用户类型
	 * @return
	 */
	private static JrtjNews parseJrtjNewsItem(JSONObject json,String userType) {
		JrtjNews news = null;
		if (json != null) {
			String seq = json.optString("seq");
			String cTime = json.optString("ctime");
			String title = json.optString("title");
			String column = json.optString("column");
			String tag = json.optString("tag");
			String url = json.optString("url");
			String stocks = json.optString("stocks");
			// listid falls back to "" when the key is absent.
			String listid =  json.has("listid") ? json.optString("listid") : "";
			int showtype = json.optInt("showtype");
			// The "webview" default applies only when the key is absent; a present but empty type
			// stays "".
			String type = json.has("type") ? json.optString("type") : "webview";
			JSONArray jsonPics = json.optJSONArray("pics");
			// pic stays null when pics is missing or not an array. A slot whose getString fails
			// stays null while the rest are still filled.
			String[] pic = null;
			if (jsonPics != null) {
				int len = jsonPics.length();
				pic = new String[len];
				for (int i = 0; i < len; i++) {
					try {
						pic[i] = jsonPics.getString(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			news = new JrtjNews(seq, cTime, title, column, tag, url, stocks,
					pic, showtype,listid,0,type,userType);
		}
		return news;
	}
    
    /**
     * 构建ColumnNews对象
     * @param json JSON对象
     * @return
     */
	public static ColumnNews parseColumnNews(JSONObject json) {
		ColumnNews info = null;
		if (json != null) {
			// picurl starts as the string form of pics, so a plain string value is used as is; a
			// non-empty array replaces it with its first element below.
			String picurl =  json.optString("pics");
			String stocks = json.optString("stocks");
			String cTime = json.optString("ctime");
			String title = json.optString("title");
			String url = json.optString("url");
			int showtype = json.optInt("showtype");
			String listid = json.optString("listid");
			String source = json.optString("source");
			String seq = json.optString("seq");
			String tag = json.optString("tag");
			JSONArray jsonPics = json.optJSONArray("pics"); 
			if (jsonPics != null && jsonPics.length() > 0) {
				try {
					picurl = jsonPics.getString(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			info = new ColumnNews(cTime, title, url, stocks, tag,listid, seq,
					picurl, source, showtype,0);
		}
		return info;
	}
    
	/**
	 * 构建frameinfo列表数据
	 * @param jsonArray json for frameinfo arrays
	 * @return
	 */
    public static ArrayList<FrameInfo> transToFramInfoList(JSONArray jsonArray) {
    	ArrayList<FrameInfo> list = new ArrayList<FrameInfo>();
    	// Each element must be a JSON object; viewType is kept as a string here, unlike the int in
    	// parseSlideItem.
    	int len = jsonArray.length();
    	JSONObject json;
        for(int i = 0; i < len; ++i ) {
        	json = jsonArray.optJSONObject(i);
            FrameInfo info = new FrameInfo(json.optString("uid")
            		                      ,json.optString("name")
            		                      ,json.optString("dataUrl")
            		                      ,json.optString("viewType")
            		                      ,json.optString("statId")
            		                      ,json.optString("fid"));
            list.add(info);
        }
        
        return list;
    }
    
    /**
     * 获取滚动新闻列表
     * @param jsonArray
     * @return rollNewsList
     */
    public static ArrayList<RollNews> transToRollNewsList(JSONArray jsonArray) {    	
    	// Taken once so every item's age is measured against the same instant. The formatter comes
    	// from DateUtil with selector 0, which must match the server's ctime layout.
    	Date todayDate = new Date();
   	    SimpleDateFormat sf = DateUtil.getSimpleDateFormatInMultipleThread(0);
        ArrayList<RollNews> list = new ArrayList<RollNews>();
        JSONObject jsonObject;
        int len = jsonArray.length();
        for(int i = 0; i < len; ++i ) {
        	jsonObject = jsonArray.optJSONObject(i);
        	// 根据bq字段，获取是否有广告,如果没有广告则显示出来，有广告则过滤广告
        	if (jsonObject.isNull("bq") ||  jsonObject.optInt("bq") != 2) {
        		String currTime = jsonObject.optString("ctime");
     		   	try {
					// 超过7天的新闻不再显示
					if (DateUtil.calInterval(sf.parse(currTime), todayDate, "d") > 7) {
						return list;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
        		
        		String source = jsonObject.optString("source");
	            String title = jsonObject.optString("title");
	            int hot = jsonObject.optInt("hot");
	            String url = jsonObject.optString("url");
	            String digest = jsonObject.optString("digest");
	            String seq = jsonObject.optString("seq");
	            RollNews tempnews = new RollNews(currTime,source,title,hot,url
	            		,digest,seq);
	            list.add(tempnews);            	
            }
        }
        
        return list;    	
    }
    
    public static ArrayList<FrameNews> transToFrameNewsList(JSONArray jsonArray) {
        ArrayList<FrameNews> list = new ArrayList<FrameNews>();
        if (jsonArray == null) {
        	return list;
        }
        String stockcode = null;
        String stockname = null;
        JSONObject jsonObject;
        int len = jsonArray.length();
        for(int i = 0; i < len; ++i ) {
        	jsonObject = jsonArray.optJSONObject(i);
        	// Reset on each pass so a previous item's stock does not carry over. Without
        	// firstStockInfo both stay null, unlike the "" used by parseNGZZItem.
        	stockcode = null;
        	stockname = null;
        	String time = jsonObject.optString("ctime");
        	String title = jsonObject.optString("title");
        	String url = jsonObject.optString("url");
        	String abstr = jsonObject.optString("digest");
        	String artid = jsonObject.optString("seq");
        	String hotfinanceurl = jsonObject.optString("hotfinanceUrl");
        	JSONObject jsonObj = jsonObject.optJSONObject("firstStockInfo");
        	if (jsonObj != null) {
        		stockcode = jsonObj.optString("code");
        		stockname = jsonObj.optString("name");
        	}

        	// optString gives "" for missing keys, so these emptiness tests are what drop entries
        	// that lack seq or url.
        	if(artid == null || "".equals(artid) || url == null || "".equals(url))
        		continue;
        	    FrameNews info = new FrameNews(artid, abstr,url,title,time,stockcode,stockname,false,hotfinanceurl);
        	    
        		list.add(info);
        }
        return list;
    }
    
    /**
     * Returns null only for null data. The list is created before parsing, so malformed JSON
     * yields an empty list, and so does a missing pageItems.
     */
    public static ArrayList<FrameInfo> transToFrameInfoList(String data) {
    	ArrayList<FrameInfo> list = null;
    	if (data == null) {
    		return null;
    	}    	
        try {
        	list = new ArrayList<FrameInfo>();
			JSONObject jsonObject = new JSONObject(data);
			String name,dataUrl,viewType,statId,uid,fid = null;
			FrameInfo frameInfo = null;
		    JSONObject tempJson = null;
			JSONArray pageItems = jsonObject.optJSONArray("pageItems");
			if(pageItems != null) {
				int len = pageItems.length();
				for (int i = 0; i < len; i++) {					
					// Each pageItems element must be a JSON object.
					tempJson = pageItems.optJSONObject(i);
					name = tempJson.optString("name");
					dataUrl = tempJson.optString("dataUrl");
					viewType = tempJson.optString("viewType");
	                statId = tempJson.optString("statId");
	                uid = tempJson.optString("uid");
	                fid = tempJson.optString("fid");
	                frameInfo = new FrameInfo(uid,name,dataUrl,viewType,statId,fid);
	                list.add(frameInfo);
				}
			}
        }catch(JSONException e) {
        	e.printStackTrace();
		}        
        return list;
    }
    
	/**
	 * 解析推荐栏目和频道数据
	 * @param jsonString 获取的数据
	 * @param relatedLists
	 * @param nodeList
	 */
	public static void parseDyPdTjJson(String jsonString,
			List<ColumnInfo> relatedLists, List<ChannelData> nodeList) {
		// All three arguments must be non-null or nothing happens. Results are appended to the
		// caller's lists without clearing them, so repeated calls accumulate entries.
		if (!(jsonString == null || relatedLists == null || nodeList == null)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				JSONArray tempArray = jsonObject.optJSONArray("column");
				if (tempArray != null) {
					int len = tempArray.length();
					JSONObject jsonObj = null;
					for (int i = 0; i < len; i++) {
						jsonObj = tempArray.optJSONObject(i);
						String name = jsonObj.optString("name");
						String imagelink = jsonObj.optString("imagelink");
						String relationid = jsonObj.optString("relationid");
						String ename = jsonObj.optString("ename");
						// Builds a partial ColumnInfo: no channel id, summary, point or push flag,
						// subnum 0 and the constant 2 in the issub position.
						ColumnInfo item = new ColumnInfo(null, name,
								imagelink, null, relationid, ename, null, 0, 2,null);
						relatedLists.add(item);
					}
				}
				// The channel array is read whether or not "column" was present. A JSONException
				// can only come from the constructor, so bad JSON leaves both lists untouched.
				tempArray = jsonObject.optJSONArray("channel");
				if (tempArray != null) {
					int length = tempArray.length();
					JSONObject jsonObj = null;
					for (int i = 0; i < length; i++) {
						jsonObj = tempArray.optJSONObject(i);
						String name = jsonObj.optString("name");
						String position = jsonObj.optString("position");
						String channelId = jsonObj.optString("channelId");
						String url = jsonObj.optString("url");
						ChannelData item = new ChannelData(name, channelId, position, url);
						nodeList.add(item);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 解析可通知栏目
	 * @param jsonstr json for pushable columns
	 * @param pushableColumnList result that parse from jsonstr
	 */
	public static void parsePushableColumnJson(final String jsonstr, final List<ColumnInfo> pushableColumnList) {
		if (!(jsonstr == null || pushableColumnList == null)) {
			try {
				// The top-level value must be a JSON array, not an object; bad JSON leaves the
				// list unchanged.
				JSONArray arys = new JSONArray(jsonstr);
				if(arys != null) {
					int len = arys.length();
					JSONObject jsonObj = null;
					for(int i = 0;i < len;i++) {
						jsonObj = arys.optJSONObject(i);
						String name = jsonObj.optString("name");
						String relationid = jsonObj.optString("relationid");
						String categoryEname = jsonObj.optString("categoryEname");
						String summary = jsonObj.optString("summary");
						// Like the recommended columns, but with summary set and imagelink left
						// null.
						ColumnInfo item = new ColumnInfo(null, name,null,summary, relationid, categoryEname, null, 0, 2,null);
						pushableColumnList.add(item);
					}
				}
			}catch(JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 解析返回的JSON数据
	 * @param json 返回数据
	 * @throws JSONException
	 */
	public static void parseHdfbJson(String json,List<Integer> suffix,List<String> uuids,List<String> userids) throws JSONException{
		// Malformed json throws JSONException to the caller. Keys map as follows: personalSuffix
		// goes to suffix, with 0 for non-numeric entries; personalUser goes to userids;
		// personalUuids goes to uuids. Each target list must be non-null when its key is present.
		JSONObject jsonObj = new JSONObject(json);
		
		if(jsonObj.has("personalSuffix")){
			JSONArray jsonSuffixs =jsonObj.optJSONArray("personalSuffix");
			for (int i = 0; i < jsonSuffixs.length(); i++) {
				suffix.add(jsonSuffixs.optInt(i));
			}
		}
		if(jsonObj.has("personalUser")){
			JSONArray jsonUsers = jsonObj.optJSONArray("personalUser");
			for (int i = 0; i < jsonUsers.length(); i++) {
				userids.add(jsonUsers.optString(i));
			}
		}
		if(jsonObj.has("personalUuids")){
			JSONArray jsonUuids = jsonObj.optJSONArray("personalUuids");
			for (int i = 0; i < jsonUuids.length(); i++) {
				uuids.add(jsonUuids.optString(i));
			}
		}
	}
}
