/*
 * Wraps one writable SQLite database, taken from the MyDatabaseHelper singleton, and maps entity
 * objects to and from its tables: frame layout, hot and jrtj news, column and subscription lists,
 * ask history, collections, frame news and push messages. Several writers replace a table's rows
 * by deleting and then inserting. mergerToHot and mergerToJrtj instead merge by seq, keep the
 * locally stored read flag, and count new items dated today using the sdf and today fields fixed
 * at construction. The paged readers share one scheme: LIMIT page*20+20, then skip to row page*20.
 * Read flags are written as 0 or 1 and turned back into booleans when news rows are read.
 */
package com.evtanix.stocknews.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evtanix.stocknews.entity.AskInfo;
import com.evtanix.stocknews.entity.CollectionInfo;
import com.evtanix.stocknews.entity.ColumnInfo;
import com.evtanix.stocknews.entity.FrameInfo;
import com.evtanix.stocknews.entity.FrameNews;
import com.evtanix.stocknews.entity.HotNews;
import com.evtanix.stocknews.entity.JrtjNews;
import com.evtanix.stocknews.entity.PushMsgInfo;
import com.evtanix.stocknews.tools.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Each instance keeps its own date parser and its own fixed notion of today, while the database
 * itself comes from the shared helper.
 */
public class DBOperator {
	/**
	 * Obtained from the helper's getInstance, so every DBOperator built from a context uses the
	 * same helper.
	 */
	private MyDatabaseHelper helper = null;
	private SQLiteDatabase database = null;

	/**
	 * Separator that mergePics writes between picture URLs and queryJrtjNews splits on; a URL
	 * containing this character would not survive the round trip intact.
	 */
	public static final String JRTJ_PICS_SPLIT = "@";
	/**
	 * 每次处理热点新闻时的SimpleDateFormat以及日期
	 */
	private SimpleDateFormat sdf;
	/**
	 * Captured once in the constructor, so isTodayNews compares against the day this operator was
	 * built, not the day a merge runs.
	 */
	private Date today;

	/**
	 * Opens the writable database up front, so every method below runs its statements on the same
	 * handle without reopening it.
	 */
	public DBOperator(Context context) {
		helper = MyDatabaseHelper.getInstance(context);
		database = helper.getWritableDatabase();
		sdf = DateUtil.getSimpleDateFormatInMultipleThread(0);
		today = new Date();
	}

	/**
	 * 清空并重新写入框架信息
	 * 
	 * @param infos
	 */
	public void initFrame(List<FrameInfo> infos) {
		// This delete runs before and outside the transaction, so if an insert below fails and the
		// transaction rolls back, the table is left empty rather than restored.
		String deleteSql = "delete from frame_v8 where 1=1";
		database.execSQL(deleteSql);

		int len = infos.size();
		String insertSql = "insert into frame_v8 values(?,?,?,?,?,?)";
		// Batching the inserts in one transaction makes them commit together; without
		// setTransactionSuccessful being reached, endTransaction discards every insert from this
		// call.
		database.beginTransaction();
		try {
			for (int i = 0; i < len; i++) {
				FrameInfo frameInfo = infos.get(i);
				database.execSQL(insertSql, new Object[] {
						String.valueOf(frameInfo.getId()),
						String.valueOf(frameInfo.getName()),
						String.valueOf(frameInfo.getUrl()),
						String.valueOf(frameInfo.getViewType()),
						String.valueOf(frameInfo.getStatisticsId()),
						String.valueOf(frameInfo.getFid()) });
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * 按保存的顺序读出全部栏目，initFrame 的逆操作
	 */
	public ArrayList<FrameInfo> queryFrame() {
		ArrayList<FrameInfo> list = new ArrayList<FrameInfo>();
		// Reads in rowid order, which follows the insert order initFrame used, and maps columns by
		// position 0 to 5, so the table's column order must match the six values initFrame writes.
		Cursor cursor = database.rawQuery("select * from frame_v8 order by rowid", null);
		while (cursor.moveToNext()) {
			list.add(new FrameInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2),
					cursor.getString(3), cursor.getString(4), cursor.getString(5)));
		}
		cursor.close();
		return list;
	}

	/**
	 * 将更新的热点新闻合并到本地，已存在的保留本地已读状态并替换旧记录
	 * 
	 * @return 新增的当天新闻条数
	 */
	public int mergerToHot(List<HotNews> infos) {
		// Pruning runs first, so an item whose old row was just pruned no longer exists locally
		// and is treated as new, possibly counting toward today's total.
		clearOverduHotNews();

		String sql;
		int todayUpdateNum = 0;
		int len = infos.size();
		// Walks the list from its end, so item 0 is inserted last and gets the newest row.
		for (int i = len - 1; i >= 0; i--) {
			HotNews hotNews = infos.get(i);
			ContentValues values = new ContentValues();

			values.put("hot", hotNews.getTag());
			values.put("title", hotNews.getTitle());
			values.put("summary", hotNews.getSummary());
			values.put("comment", hotNews.getComment());
			values.put("picUrl", hotNews.getPicUrl());
			values.put("createTime", hotNews.getCreateTime());
			values.put("stocks", hotNews.getStocks());
			values.put("url", hotNews.getUrl());
			values.put("seq", hotNews.getSeq());

			values.put("type", hotNews.getType());
			// The stored read flag must be read before the old row is deleted; swapping these
			// steps would lose it and fall back to 0.
			if (isExist(hotNews)) {
				values.put("read", getHotReadState(hotNews));
				sql = "delete from hot_v8 where seq=?";
				database.execSQL(sql, new Object[] { hotNews.getSeq() });
			} else {
				// Only items not yet stored are counted, and only if their createTime parses and
				// falls on today, so a re-sent item never raises the count.
				if (isTodayNews(hotNews)) {
					todayUpdateNum++;
				}
				values.put("read", hotNews.getRead());
			}
			// Existing items are replaced by delete plus insert rather than updated, so they move
			// to a new row position along with the new ones.
			database.insert("hot_v8", null, values);
		}
		return todayUpdateNum;
	}

	/**
	 * Replaces the whole table and inserts in list order, the opposite direction from
	 * mergerToHot's loop; read is stored as the text 1 or 0 and read back with getInt.
	 */
	public void addHotNews(List<HotNews> data) {
		String sql = "delete from hot_v8";
		database.execSQL(sql);

		int len = data.size();
		for (int i = 0; i < len; i++) {
			HotNews hotNews = data.get(i);
			ContentValues values = new ContentValues();

			values.put("hot", hotNews.getTag());
			values.put("title", hotNews.getTitle());
			values.put("summary", hotNews.getSummary());
			values.put("comment", hotNews.getComment());
			values.put("picUrl", hotNews.getPicUrl());
			values.put("createTime", hotNews.getCreateTime());
			values.put("stocks", hotNews.getStocks());
			values.put("url", hotNews.getUrl());
			values.put("seq", hotNews.getSeq());
			values.put("read", hotNews.isRead() ? "1" : "0");
			values.put("type", hotNews.getType());
			database.insert("hot_v8", null, values);
		}
	}

	/**
	 * 将更新的新闻合并到本地，已存在的保留本地已读状态并替换旧记录
	 * 
	 * @return 新增的当天新闻条数
	 */
	public int mergerToJrtj(List<JrtjNews> infos) {
		clearOverduHotNews();
		String sql;
		int todayUpdateNum = 0;
		int len = infos.size();
		// Same backward walk as mergerToHot, so item 0 ends up as the newest row for
		// queryJrtjNews's id-descending read.
		for (int i = len - 1; i >= 0; i--) {
			JrtjNews jrtjNews = infos.get(i);
			ContentValues values = new ContentValues();

			values.put("ctime", jrtjNews.getCtime());
			values.put("title", jrtjNews.getTitle());
			values.put("column", jrtjNews.getColumn());
			values.put("tag", jrtjNews.getsTag());
			values.put("url", jrtjNews.getUrl());
			values.put("stocks", jrtjNews.getStocks());
			String[] picsArray = jrtjNews.getPicUrls();

			// Joins the picture array into one separated string; a null or empty array stores
			// null.
			values.put("pics", mergePics(picsArray));

			values.put("showtype", jrtjNews.getShowtype());
			values.put("listid", jrtjNews.getListid());
			values.put("read", jrtjNews.isRead() ? "1" : "0");
			values.put("seq", jrtjNews.getSeq());
			values.put("type", jrtjNews.getType());
			values.put("usertype", jrtjNews.getUserType());
			// As in mergerToHot, the local read flag is fetched before the old row with the same
			// seq is deleted.
			if (isExist(jrtjNews)) {
				values.put("read", getJrtjReadState(jrtjNews));
				sql = "delete from jrtj_v8 where seq=?";
				database.execSQL(sql, new Object[] { jrtjNews.getSeq() });
			} else {
				if (isTodayNews(jrtjNews)) {
					todayUpdateNum++;
				}
				values.put("read", jrtjNews.getRead());
			}
			database.insert("jrtj_v8", null, values);
		}
		return todayUpdateNum;
	}

	/**
	 * Deletes every row regardless of user type, then stamps all inserted items with the given
	 * userType instead of each item's own value.
	 */
	public void addJrtjNews(List<JrtjNews> data, String userType) {
		String sql = "delete from jrtj_v8";
		database.execSQL(sql);

		int len = data.size();
		for (int i = len - 1; i >= 0; i--) {
			JrtjNews jrtjNews = data.get(i);
			ContentValues values = new ContentValues();

			values.put("ctime", jrtjNews.getCtime());
			values.put("title", jrtjNews.getTitle());
			values.put("column", jrtjNews.getColumn());
			values.put("tag", jrtjNews.getsTag());
			values.put("url", jrtjNews.getUrl());
			values.put("stocks", jrtjNews.getStocks());

			String[] picsArray = jrtjNews.getPicUrls();
			values.put("pics", mergePics(picsArray));

			values.put("showtype", jrtjNews.getShowtype());
			values.put("listid", jrtjNews.getListid());
			values.put("read", jrtjNews.isRead() ? "1" : "0");
			values.put("seq", jrtjNews.getSeq());
			values.put("type", jrtjNews.getType());
			values.put("usertype", userType);
			database.insert("jrtj_v8", null, values);
		}
	}

	/**
	 * Clears all channels, then stores at most 20 columns per channel; for example a channel with
	 * 35 columns keeps its first 20.
	 */
	public void UpdateColumnInfos(Map<String, List<ColumnInfo>> allColumns) {
		String sql = "delete from columninfo_v8";
		database.execSQL(sql);
		List<ColumnInfo> columnInfos;
		for (Map.Entry<String, List<ColumnInfo>> entry : allColumns.entrySet()) {
			columnInfos = entry.getValue();
			String channelId = entry.getKey();
			int len = columnInfos.size();
			// Because of this cap, queryColums returns nothing for a channel beyond page 0.
			len = len > 20 ? 20 : len;
			for (int i = 0; i < len; i++) {
				ColumnInfo columnInfo = columnInfos.get(i);
				ContentValues values = new ContentValues();
				values.put("channelId", channelId);
				values.put("columnName", columnInfo.getColumnName());
				values.put("imgUrl", columnInfo.getImgUrl());
				values.put("summary", columnInfo.getSummary());
				values.put("relationId", columnInfo.getRelationId());
				values.put("categoryEname", columnInfo.getCategoryEname());
				// point is stored as a Float here but read back with getString in the query
				// methods.
				values.put("point", Float.valueOf(columnInfo.getPoint()));
				values.put("subnum", columnInfo.getSubnum());
				values.put("isSubscribed", columnInfo.isIsSubscribed());
				values.put("isPush", columnInfo.getIsPush());
				database.insert("columninfo_v8", null, values);
			}
		}

	}

	/**
	 * 用给定列表替换该用户的订阅列表
	 * 
	 * @param mySubs
	 * @param userId
	 */
	public void UpdateMysuList(List<ColumnInfo> mySubs, String userId) {
		// Only this user's rows are removed, so other users' subscriptions stay; isPush is not
		// written by this method.
		database.delete("mysublist_v8", "userId=?", new String[] {userId});
		int len = mySubs.size();
		for (int i = 0; i < len; i++) {
			ColumnInfo columnInfo = mySubs.get(i);
			ContentValues values = new ContentValues();
			values.put("channelId", columnInfo.getChannelId());
			values.put("columnName", columnInfo.getColumnName());
			values.put("imgUrl", columnInfo.getImgUrl());
			values.put("summary", columnInfo.getSummary());
			values.put("relationId", columnInfo.getRelationId());
			values.put("categoryEname", columnInfo.getCategoryEname());
			values.put("point", Float.valueOf(columnInfo.getPoint()));
			values.put("subnum", columnInfo.getSubnum());
			values.put("isSubscribed", columnInfo.isIsSubscribed());
			values.put("userId", userId);
			values.put("subTime", columnInfo.getSubTime());

			database.insert("mysublist_v8", null, values);
		}
	}

	/**
	 * Appends without deleting or checking existing rows, so calling it twice for the same columns
	 * stores duplicates.
	 */
	public void insert2MysuLists(List<ColumnInfo> mySubs, String userId) {
		int len = mySubs.size();
		for (int i = 0; i < len; i++) {
			ColumnInfo columnInfo = mySubs.get(i);
			ContentValues values = new ContentValues();
			values.put("channelId", columnInfo.getChannelId());
			values.put("columnName", columnInfo.getColumnName());
			values.put("imgUrl", columnInfo.getImgUrl());
			values.put("summary", columnInfo.getSummary());
			values.put("relationId", columnInfo.getRelationId());
			values.put("categoryEname", columnInfo.getCategoryEname());
			values.put("point", Float.valueOf(columnInfo.getPoint()));
			values.put("subnum", columnInfo.getSubnum());
			values.put("isSubscribed", columnInfo.isIsSubscribed());
			values.put("userId", userId);
			values.put("subTime", columnInfo.getSubTime());
			database.insert("mysublist_v8", null, values);
		}
	}

	/**
	 * 判断是否为当天的热点新闻
	 * 
	 * @param hotNews
	 * @return
	 */
	private boolean isTodayNews(HotNews hotNews) {
		boolean ret = false;
		try {
			int delta = DateUtil.calInterval(
					sdf.parse(hotNews.getCreateTime()), today, "d");
			if (delta == 0) {
				ret = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Same test as the HotNews version, using ctime instead of createTime.
	 */
	private boolean isTodayNews(JrtjNews jrtjNews) {
		boolean ret = false;
		try {
			int delta = DateUtil.calInterval(sdf.parse(jrtjNews.getCtime()),
					today, "d");
			if (delta == 0) {
				ret = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 获得本地的已读状态
	 * 
	 * @param hotNews
	 * @return
	 */
	public int getHotReadState(HotNews hotNews) {
		int ret = 0;
		Cursor cursor = database.query("hot_v8", new String[] { "read" },
				"seq=?", new String[] { hotNews.getSeq() }, null, null, null);
		if (cursor.moveToFirst()) {
			ret = cursor.getInt(cursor.getColumnIndex("read"));
		}
		cursor.close();
		return ret;
	}

	/**
	 * Jrtj counterpart of getHotReadState; 0 is also returned when no row matches.
	 */
	public int getJrtjReadState(JrtjNews jrtjNews) {
		int ret = 0;
		Cursor cursor = database
				.query("jrtj_v8", new String[] { "read" }, "seq=?",
						new String[] { jrtjNews.getSeq() }, null, null, null);

		if (cursor.moveToFirst()) {
			ret = cursor.getInt(cursor.getColumnIndex("read"));
		}
		cursor.close();
		return ret;
	}

	/**
	 * 清除过期的热点新闻
	 */
	public void clearOverduHotNews() {
		// SQLite's julianday gives fractional days, so a row is removed only when more than seven
		// days have passed: 8 days old is deleted, exactly 7 is kept. A createTime that julianday
		// cannot parse yields NULL, the test is not true, and the row stays.
		String sql = "delete from hot_v8 where julianday('now')-julianday(createTime)>7";
		database.execSQL(sql);
	}

	/**
	 * Existence check by seq alone, used by mergerToHot to choose between replace and insert.
	 */
	public boolean isExist(HotNews hotNews) {
		boolean exist = false;
		Cursor cursor = database.query("hot_v8", new String[] { "seq" },
				"seq=?", new String[] { hotNews.getSeq() }, null, null, null);
		if (cursor.moveToFirst()) {
			exist = true;
		}
		cursor.close();
		return exist;
	}

	public boolean isExist(JrtjNews jrtjNews) {
		boolean exist = false;
		Cursor cursor = database
				.query("jrtj_v8", new String[] { "seq" }, "seq=?",
						new String[] { jrtjNews.getSeq() }, null, null, null);
		if (cursor.moveToFirst()) {
			exist = true;
		}
		cursor.close();
		return exist;
	}

	/**
	 * 判断收藏夹中是否有该条信息
	 * 
	 * @param seq
	 * @return
	 */
	public boolean isExistInCollect(String seq) {
		boolean exist = false;
		Cursor cursor = database.query("collection", null, "seq=?",
				new String[] { seq }, null, null, null);
		if (cursor.moveToFirst()) {
			exist = true;
		}
		cursor.close();
		return exist;
	}

	/**
	 * 判断自订订阅列表中是否有此栏目
	 * 
	 * @param listId
	 * @param userId
	 * @return
	 */
	public boolean isExistInMySubList(String listId, String userId) {
		boolean exist = false;
		// A null listId or one without an underscore is reported as not subscribed without
		// querying.
		if (listId == null || listId.indexOf("_") < 0)
			return exist;
		// The first two underscore-separated parts become category and relation id; for example
		// stock_12 gives stock and 12, the same form insertPushColumn builds.
		String[] strs = listId.split("_");
		exist = isExistInMySubList(strs[0], strs[1], userId);
		return exist;
	}

	/**
	 * 判断自订订阅列表中是否有此栏目
	 * 
	 * @param eName
	 * @param relationId
	 * @param userId
	 * @return
	 */
	public boolean isExistInMySubList(String eName, String relationId,
			String userId) {
		// True when at least one row matches all three of category, relation id and user.
		boolean isExist = false;
		Cursor cursor = database.query("mysublist_v8", null,
				"categoryEname=? AND relationId=? AND userId=?", new String[] {
						eName, relationId, userId }, null, null, null);
		if (cursor.moveToFirst()) {
			isExist = true;
		}
		cursor.close();
		return isExist;
	}

	public ArrayList<HotNews> queryHotNews(int page) {
		// Page size is 20. For page 1, LIMIT is 40 and the cursor moves 20 rows past the first, so
		// rows 20 to 39 of the id-descending order are read.
		int start = page * 20;
		String limit = String.valueOf(start + 20);
		ArrayList<HotNews> list = new ArrayList<HotNews>();

		Cursor cursor = database.query("hot_v8", null, null, null, null, null,
				"id desc", limit);
		boolean hasNext = cursor.moveToFirst();
		if (hasNext) {
			// move is relative to row 0 here; if fewer than start+1 rows exist it returns false
			// and the result is empty.
			hasNext = cursor.move(start);
		}
		for (; hasNext; hasNext = cursor.moveToNext()) {
			int typeColumnIndex = cursor.getColumnIndex("type");
			System.out.println("typeColumnIndex: " + typeColumnIndex);
			HotNews hotNews = new HotNews(cursor.getInt(cursor
					.getColumnIndex("hot")), cursor.getString(cursor
					.getColumnIndex("title")), cursor.getString(cursor
					.getColumnIndex("summary")), cursor.getString(cursor
					.getColumnIndex("comment")), cursor.getString(cursor
					.getColumnIndex("picUrl")), cursor.getString(cursor
					.getColumnIndex("createTime")), cursor.getString(cursor
					.getColumnIndex("stocks")), cursor.getString(cursor
					.getColumnIndex("url")), cursor.getString(cursor
					.getColumnIndex("seq")), cursor.getInt(cursor
					.getColumnIndex("read")), cursor.getString(cursor
					.getColumnIndex("type")));
			// Turns the stored 0 or 1 into the entity's boolean flag; only 1 counts as read.
			hotNews.setRead(hotNews.getRead() == 1);
			list.add(hotNews);
		}
		cursor.close();
		return list;
	}

	public ArrayList<JrtjNews> queryJrtjNews(int page, String userType) {
		int start = page * 20;
		String limit = String.valueOf(start + 20);
		ArrayList<JrtjNews> list = new ArrayList<JrtjNews>();

		// Newest insert first, as queryHotNews reads: both writers insert the list backward, so rows
		// come back in the order the server gave.
		Cursor cursor = database.query("jrtj_v8", null, "usertype = ?",
				new String[] { userType }, null, null, "id desc", limit);
		boolean hasNext = cursor.moveToFirst();
		if (hasNext) {
			hasNext = cursor.move(start);
		}
		for (; hasNext; hasNext = cursor.moveToNext()) {
			int typeColumnIndex = cursor.getColumnIndex("type");
			System.out.println("typeColumnIndex: " + typeColumnIndex);
			// Stored pictures are null or an @-joined string; both null and the empty string
			// become a null array, anything else is split back into URLs.
			String pics = cursor.getString(cursor.getColumnIndex("pics"));
			JrtjNews jrtjNews = new JrtjNews(cursor.getString(cursor
					.getColumnIndex("seq")), cursor.getString(cursor
					.getColumnIndex("ctime")), cursor.getString(cursor
					.getColumnIndex("title")), cursor.getString(cursor
					.getColumnIndex("column")), cursor.getString(cursor
					.getColumnIndex("tag")), cursor.getString(cursor
					.getColumnIndex("url")), cursor.getString(cursor
					.getColumnIndex("stocks")),
					null == pics || pics.equals("") ? null : pics
							.split(JRTJ_PICS_SPLIT),
					cursor.getInt(cursor.getColumnIndex("showtype")),
					cursor.getString(cursor.getColumnIndex("listid")),
					cursor.getInt(cursor.getColumnIndex("read")),
					cursor.getString(cursor.getColumnIndex("type")),
					cursor.getString(cursor.getColumnIndex("usertype")));
			// Same int-to-boolean read conversion as queryHotNews.
			jrtjNews.setRead(jrtjNews.getRead() == 1);
			list.add(jrtjNews);
		}
		cursor.close();

		return list;
	}

	/**
	 * Returns all of the user's subscriptions with no paging.
	 */
	public ArrayList<ColumnInfo> queryMySubColumns(String userId) {
		ArrayList<ColumnInfo> list = new ArrayList<ColumnInfo>();
		Cursor cursor = database.query("mysublist_v8", null, "userId=?",
				new String[] { userId }, null, null, "subTime desc", null);
		boolean hasNext = cursor.moveToFirst();
		if (hasNext) {
			hasNext = cursor.moveToFirst();
		}
		for (; hasNext; hasNext = cursor.moveToNext()) {
			ColumnInfo columnInfo = new ColumnInfo(cursor.getString(cursor
					.getColumnIndex("channelId")), cursor.getString(cursor
					.getColumnIndex("columnName")), cursor.getString(cursor
					.getColumnIndex("imgUrl")), cursor.getString(cursor
					.getColumnIndex("summary")), cursor.getString(cursor
					.getColumnIndex("relationId")), cursor.getString(cursor
					.getColumnIndex("categoryEname")), cursor.getString(cursor
					.getColumnIndex("point")), cursor.getInt(cursor
					.getColumnIndex("subnum")), cursor.getInt(cursor
					.getColumnIndex("isSubscribed")), cursor.getString(cursor
					.getColumnIndex("isPush")));

			columnInfo.setSubTime(cursor.getString(cursor
					.getColumnIndex("subTime")));
			list.add(columnInfo);
		}
		cursor.close();
		// The query sorts by subTime newest first, and reversing leaves the list oldest
		// subscription first.
		Collections.reverse(list);
		return list;
	}

	/**
	 * String fields are added only when non-null, so omitted ones take whatever the table defines
	 * for them; subTime and the numeric fields are always written.
	 */
	public void insertIntoMySubList(ColumnInfo columnInfo, String userId) {
		ContentValues values = new ContentValues();
		if (columnInfo.getChannelId() != null)
			values.put("channelId", columnInfo.getChannelId());
		if (columnInfo.getColumnName() != null)
			values.put("columnName", columnInfo.getColumnName());
		if (columnInfo.getImgUrl() != null)
			values.put("imgUrl", columnInfo.getImgUrl());
		if (columnInfo.getSummary() != null)
			values.put("summary", columnInfo.getSummary());
		if (columnInfo.getRelationId() != null)
			values.put("relationId", columnInfo.getRelationId());
		if (columnInfo.getCategoryEname() != null)
			values.put("categoryEname", columnInfo.getCategoryEname());

		if (columnInfo.getIsPush() != null) {
			values.put("isPush", columnInfo.getIsPush());
		}

		values.put("subTime", columnInfo.getSubTime());
		values.put("point", Float.valueOf(columnInfo.getPoint()));
		values.put("subnum", columnInfo.getSubnum());
		values.put("isSubscribed", columnInfo.isIsSubscribed());

		values.put("userId", userId);
		database.insert("mysublist_v8", null, values);
	}

	/**
	 * 从用户的订阅列表中删除栏目
	 * 
	 * @param eName
	 * @param relationId
	 * @param userId
	 */
	public void deleteFromMySubList(String eName, String relationId,
			String userId) {
		// Removes every matching row, so duplicates created by insert2MysuLists are all deleted
		// together.
		database.delete("mysublist_v8",
				"categoryEname=? AND relationId=? AND userId=?", new String[] {
						eName, relationId, userId });
	}

	/**
	 * Pages one channel's columns with the shared LIMIT and skip scheme; there is no ORDER BY, so
	 * row order is whatever SQLite returns.
	 */
	public ArrayList<ColumnInfo> queryColums(int page, String channelId) {
		int start = page * 20;
		String limit = String.valueOf(start + 20);
		ArrayList<ColumnInfo> list = new ArrayList<ColumnInfo>();

		Cursor cursor = database.query("columninfo_v8", null, "channelId=?",
				new String[] { channelId }, null, null, null, limit);
		boolean hasNext = cursor.moveToFirst();
		if (hasNext) {
			hasNext = cursor.move(start);
		}
		for (; hasNext; hasNext = cursor.moveToNext()) {
			ColumnInfo columnInfo = new ColumnInfo(cursor.getString(cursor
					.getColumnIndex("channelId")), cursor.getString(cursor
					.getColumnIndex("columnName")), cursor.getString(cursor
					.getColumnIndex("imgUrl")), cursor.getString(cursor
					.getColumnIndex("summary")), cursor.getString(cursor
					.getColumnIndex("relationId")), cursor.getString(cursor
					.getColumnIndex("categoryEname")), cursor.getString(cursor
					.getColumnIndex("point")), cursor.getInt(cursor
					.getColumnIndex("subnum")), cursor.getInt(cursor
					.getColumnIndex("isSubscribed")), cursor.getString(cursor
					.getColumnIndex("isPush")));
			list.add(columnInfo);
		}
		cursor.close();
		return list;
	}

	/**
	 * 查询本地第一页数据
	 * 
	 * @return
	 */
	public ArrayList<HotNews> queryHotNews() {
		// Page 0, the 20 newest rows.
		ArrayList<HotNews> list = this.queryHotNews(0);
		return list;
	}

	/**
	 * 查询本地第一页数据
	 * 
	 * @return
	 */
	public ArrayList<JrtjNews> queryJrtjNews(String userType) {
		// Page 0 of the given user type.
		ArrayList<JrtjNews> list = this.queryJrtjNews(0, userType);
		return list;
	}

	/**
	 * 将热点新闻键为seq的设为已读。
	 * 
	 * @param seq
	 */
	public void readHotNews(String seq) {
		ContentValues values = new ContentValues();
		values.put("read", 1);
		// Updates every row with this seq; no matching row leaves the table unchanged.
		database.update("hot_v8", values, "seq=?", new String[] { seq });
	}

	/**
	 * 将jrtj新闻键为seq的设为已读。
	 * 
	 * @param seq
	 */
	public void readJrtjNews(String seq) {

		ContentValues values = new ContentValues();
		values.put("read", 1);
		database.update("jrtj_v8", values, "seq=?", new String[] { seq });

	}

	/**
	 * Reads the whole ask history with no ORDER BY; moveToFirst guards the do-while so an empty
	 * table gives an empty list.
	 */
	public ArrayList<AskInfo> queryAskInfos() {
		ArrayList<AskInfo> list = new ArrayList<AskInfo>();
		Cursor cursor = database.query("ask_history", null, null, null, null,
				null, null);

		if (cursor.moveToFirst()) {
			do {
				AskInfo askInfo = new AskInfo(cursor.getString(cursor
						.getColumnIndex("content")), cursor.getString(cursor
						.getColumnIndex("pic_url")), cursor.getString(cursor
						.getColumnIndex("record_time")), cursor.getInt(cursor
						.getColumnIndex("is_ask")));
				list.add(askInfo);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	/**
	 * 清除过期的问答历史
	 */
	public void clearOverduAskHistory() {
		// Same seven-day julianday rule as clearOverduHotNews, applied to record_time.
		String sql = "delete from ask_history where julianday('now')-julianday(record_time)>7";
		database.execSQL(sql);
	}

	/**
	 * 保存一条问答历史
	 * 
	 * @param askInfo
	 */
	public void insertAskHistory(AskInfo askInfo) {
		ContentValues values = new ContentValues();
		values.put("content", askInfo.getContent());
		values.put("pic_url", askInfo.getPic_url());
		values.put("record_time", askInfo.getRecord_time());
		// The entity's type is stored in the is_ask column and read back from it by queryAskInfos.
		values.put("is_ask", askInfo.getType());
		database.insert("ask_history", null, values);
	}

	/**
	 * 清除所有问答历史信息
	 * 
	 * @return 清除成功标识
	 */
	public int clearAskHistory() {
		// Returns 1 when the delete ran and 0 when execSQL threw; the exception itself is
		// swallowed.
		int ret = 0;
		try {
			String sql = "delete from ask_history where 1=1";
			database.execSQL(sql);
			ret = 1;
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * 收藏新闻，已收藏的不重复添加
	 * 
	 * @param collect
	 */
	public void addToCollect(CollectionInfo collect) {
		// Skips the insert when the seq is already collected, so repeated calls keep one row per
		// seq.
		if (!isExistInCollect(collect.getSeq())) {
			ContentValues values = new ContentValues();
			values.put("seq", collect.getSeq());
			values.put("title", collect.getTitle());
			values.put("time", collect.getTime());
			values.put("url", collect.getUrl());
			values.put("share_weixin_title", collect.getShare_weixin_title());
			values.put("share_weixin_url", collect.getShare_weixin_url());
			values.put("share_qq_title", collect.getShare_qq_title());
			values.put("share_qq_url", collect.getShare_qq_url());
			values.put("share_sina_title", collect.getShare_sina_title());
			values.put("share_sina_url", collect.getShare_sina_url());
			values.put("classids", collect.getClassids());
			values.put("columnname", collect.getColumnName());
			values.put("listid", collect.getListId());
			database.insert("collection", null, values);
		}
	}

	public ArrayList<CollectionInfo> queryCollect() {
		ArrayList<CollectionInfo> infos = new ArrayList<CollectionInfo>();
		// Ordered by id descending, so the most recently inserted collection comes first.
		Cursor cursor = database.query("collection", null, null, null, null,
				null, "id desc");
		if (cursor.moveToFirst()) {
			do {
				CollectionInfo info = new CollectionInfo();
				info.setSeq(cursor.getString(cursor.getColumnIndex("seq")));
				info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				info.setTime(cursor.getString(cursor.getColumnIndex("time")));
				info.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				info.setShare_weixin_title(cursor.getString(cursor
						.getColumnIndex("share_weixin_title")));
				info.setShare_weixin_url(cursor.getString(cursor
						.getColumnIndex("share_weixin_url")));
				info.setShare_qq_title(cursor.getString(cursor
						.getColumnIndex("share_qq_title")));
				info.setShare_qq_url(cursor.getString(cursor
						.getColumnIndex("share_qq_url")));
				info.setShare_sina_title(cursor.getString(cursor
						.getColumnIndex("share_sina_title")));
				info.setShare_sina_url(cursor.getString(cursor
						.getColumnIndex("share_sina_url")));
				info.setClassids(cursor.getString(cursor
						.getColumnIndex("classids")));
				info.setColumnName(cursor.getString(cursor
						.getColumnIndex("columnname")));
				info.setListId(cursor.getString(cursor
						.getColumnIndex("listid")));
				infos.add(info);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return infos;
	}

	/**
	 * Deletes every collection row with this seq.
	 */
	public void deleteCollect(String seq) {
		String sql = "delete from collection where seq = ?";
		database.execSQL(sql, new Object[] { seq });
	}

	public void deleteCollect(String[] seqs) {
		// Builds one "?" per seq. For example, three seqs give "(?,?,?)", and the trailing comma
		// is removed before ")" is added; no seqs give "()".
		StringBuilder condition = new StringBuilder();
		condition.append("(");
		for (String seq : seqs) {
			condition.append("?").append(",");
		}
		if (seqs.length > 0)
			condition.deleteCharAt(condition.length() - 1);
		condition.append(")");
		String sql = "delete from collection where seq in "
				+ condition.toString();
		// The seqs are bound as arguments to the placeholders built above, so their count always
		// matches.
		database.execSQL(sql, seqs);
	}

	/**
	 * Reads every row for one frame in SQLite's default order; the read column becomes true only
	 * when it equals 1.
	 */
	public ArrayList<FrameNews> queryFrameNews(String frameId) {
		ArrayList<FrameNews> list = new ArrayList<FrameNews>();
		Cursor cursor = database.query("frame_news_v8", null, "frameId = ?",
				new String[] { frameId }, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				FrameNews frameNews = new FrameNews(cursor.getString(cursor
						.getColumnIndex("seq")), cursor.getString(cursor
						.getColumnIndex("digest")), cursor.getString(cursor
						.getColumnIndex("url")), cursor.getString(cursor
						.getColumnIndex("title")), cursor.getString(cursor
						.getColumnIndex("ctime")), cursor.getString(cursor
						.getColumnIndex("code")), cursor.getString(cursor
						.getColumnIndex("name")), cursor.getInt(cursor
						.getColumnIndex("read")) == 1, cursor.getString(cursor
						.getColumnIndex("hot_f_url")));
				list.add(frameNews);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	public void addFrameNews(List<FrameNews> frameNewsList, String frameId) {
		// 每次更新同一个frameId的数据
		String sql = "delete from frame_news_v8 where frameId = ?";
		database.execSQL(sql, new Object[] { frameId });
		int len = frameNewsList.size();
		for (int i = 0; i < len; i++) {
			FrameNews frameNews = frameNewsList.get(i);
			ContentValues value = new ContentValues();
			value.put("frameId", frameId);
			value.put("seq", frameNews.getSeq());
			value.put("digest", frameNews.getDigest());
			value.put("url", frameNews.getUrl());
			value.put("title", frameNews.getTitle());
			value.put("ctime", frameNews.getCtime());
			value.put("code", frameNews.getCode());
			value.put("name", frameNews.getName());

			value.put("read", frameNews.isRead() ? "1" : "0");
			String hotFUrl = frameNews.getHotfinanceUrl();
			// hot_f_url is written only when present; otherwise the column is left out of the
			// insert.
			if (hotFUrl != null) {
				value.put("hot_f_url", hotFUrl);
			}
			database.insert("frame_news_v8", null, value);
		}
	}

	/**
	 * Inserts without checking for an existing id; isExistPush is the separate lookup by id.
	 */
	public void insertPush(String id, String desc, String url, String date,
			String userId) {
		ContentValues value = new ContentValues();
		value.put("id", id);
		value.put("desc", desc);
		value.put("url", url);
		value.put("date", date);
		value.put("userId", userId);
		database.insert("push_v8", null, value);
	}

	/**
	 * date is compared as text, so this removes older messages only if stored dates and the
	 * argument share one fixed-width, year-first format.
	 */
	public void deleFromPush(String dateBefore7Days) {
		database.delete("push_v8", "date < ?",
				new String[] { dateBefore7Days });
	}

	/**
	 * 分页查询推送消息，每页20条
	 * 
	 * @param page
	 *            分页页码
	 * @param userId
	 * @return
	 */
	public List<PushMsgInfo> queryPushMsgs(int page, String userId) {
		// Page size is 20. Rows are sorted by date descending, LIMIT start+20, and the read starts
		// at position start, so page 0 holds the 20 latest messages, latest first.
		List<PushMsgInfo> datas = new ArrayList<PushMsgInfo>();
		int start = page * 20;
		String limit = String.valueOf(20 + start);
		// The selection names userID while the inserts write userId; SQLite column names are
		// case-insensitive, so both refer to the same column.
		Cursor cursor = database.query("push_v8", null, "userID = ?",
				new String[] { userId }, null, null, "date desc", limit);
		// moveToPosition jumps straight to the first row of the page and returns false when the
		// page is past the end, giving an empty list.
		if (cursor.moveToPosition(start)) {
			do {
				String id = cursor.getString(cursor.getColumnIndex("id"));
				String desc = cursor.getString(cursor.getColumnIndex("desc"));
				String url = cursor.getString(cursor.getColumnIndex("url"));
				// Keeps the first ten characters of the stored date, so every stored date must be
				// at least ten characters long or substring throws.
				String date = cursor.getString(cursor.getColumnIndex("date"))
						.substring(0, 10);
				PushMsgInfo pushMsgInfo = new PushMsgInfo(PushMsgInfo.SHOWTYPE_ITEM, desc, date, url,
						id);
				datas.add(pushMsgInfo);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return datas;
	}

	public void insertPushColumn(ColumnInfo columnInfo, String userId) {
		ContentValues value = new ContentValues();
		if (columnInfo.getColumnName() != null)
			value.put("columnName", columnInfo.getColumnName());
		// listId is stored only when both parts exist, joined as category_relationId; for example
		// stock and 12 give stock_12, the key deleteFromPushColumn matches.
		if (columnInfo.getCategoryEname() != null
				&& columnInfo.getRelationId() != null)
			value.put("listId", new StringBuilder(
					String.valueOf(columnInfo.getCategoryEname())).append("_")
					.append(columnInfo.getRelationId()).toString());
		if (columnInfo.getSummary() != null)
			value.put("summary", columnInfo.getSummary());
		value.put("userId", userId);
		database.insert("mypushlist_v8", null, value);
	}

	/**
	 * Same row shape as insertPushColumn for each column in the list, with no deduplication
	 * against existing rows.
	 */
	public void insertPushColumns(List<ColumnInfo> columnInfos, String userId) {
		for (ColumnInfo columnInfo : columnInfos) {
			ContentValues value = new ContentValues();
			if (columnInfo.getColumnName() != null)
				value.put("columnName", columnInfo.getColumnName());
			if (columnInfo.getCategoryEname() != null
					&& columnInfo.getRelationId() != null)
				value.put("listId", columnInfo.getCategoryEname() + "_"
						+ columnInfo.getRelationId());
			if (columnInfo.getSummary() != null)
				value.put("summary", columnInfo.getSummary());
			value.put("userId", userId);
			database.insert("mypushlist_v8", null, value);
		}
	}

	public void deleteFromPushColumn(String listId, String userId) {
		// Matches on the combined listId, so the caller must pass the same category_relationId
		// form that was stored.
		database.delete("mypushlist_v8", "listId=? and userId=?",
				new String[] { listId, userId });
	}

	/**
	 * Returns the user's stored listIds in SQLite's default order; rows inserted without a listId
	 * contribute null entries.
	 */
	public List<String> queryMyPushListId(String userId) {
		String listId;
		List<String> lists = new ArrayList<String>();
		String sql = "select listId from mypushlist_v8 where userId=?";
		Cursor cursor = database
				.rawQuery(sql, new String[] { userId });
		if (cursor.moveToFirst()) {
			do {
				listId = cursor.getString(cursor.getColumnIndex("listId"));
				lists.add(listId);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return lists;
	}

	/**
	 * 判断本地数据库中是否已有该推送消息
	 * 
	 * @param id
	 */
	public boolean isExistPush(String id) {
		// True when any push row already has this id.
		boolean ret = false;
		Cursor cursor = database.query("push_v8", null, "id=?",
				new String[] { id }, null, null, null);
		if (cursor.moveToFirst()) {
			ret = true;
		}
		cursor.close();
		return ret;
	}

	/**
	 * 将图片集数组合并为以@分隔的字符串，供数据库存储
	 * 
	 * @param picArray
	 * @return
	 */
	public String mergePics(String[] picArray) {
		String pics = null;
		// For example a and b are appended as a@b@, then the trailing separator is cut to give
		// a@b. A null or empty array returns null.
		if (null != picArray && picArray.length > 0) {
			StringBuffer picBuffer = new StringBuffer();
			for (int i = 0; i < picArray.length; i++) {
				picBuffer.append(picArray[i]).append(DBOperator.JRTJ_PICS_SPLIT);
			}
			pics = picBuffer.toString();
			pics = pics.substring(0, pics.length() - 1);
			return pics;
		}
		return pics;
	}
}
