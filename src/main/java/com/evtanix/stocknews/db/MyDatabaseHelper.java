/*
 * Opens the app's SQLite database "stockNews" at version 8 through one shared SQLiteOpenHelper.
 * onCreate builds ten tables from the CREATE_* strings. onUpgrade replays the same ten "if not
 * exists" statements, then adds the columns that older collection and ask_history tables lack,
 * checking each one with hasColumn. The TABLE_* names serve callers' queries and must match the
 * names written into the SQL strings.
 */
package com.evtanix.stocknews.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evtanix.stocknews.tools.Log;

public class MyDatabaseHelper  extends SQLiteOpenHelper {
	
	private static final String DBNAME="stockNews";//数据库名称
	/**
	 * Each TABLE_* value must equal the table name hard-coded in its CREATE_* string, as nothing
	 * in the code ties the two together.
	 */
	public static final String TABLE_FRAME="frame_v8";
	public static final String TABLE_ASK_HISTORY="ask_history";
	public static final String TABLE_HOT="hot_v8";
	public static final String TABLE_COLLECTION="collection";//收藏表
	public static final String TABLE_FRAME_NEWS="frame_news_v8";
	public static final String TABLE_PUSH="push_v8";
	public static final String TABLE_JRTJ="jrtj_v8";
	public static final String TABLE_COLUMNINFO="columninfo_v8";//整合后栏目表
	public static final String TABLE_MY_SUBLIST="mysublist_v8";//整合后用户订阅的栏目的表
	public static final String TABLE_MY_PUSHLIST="mypushlist_v8";//整合后用户订阅栏目推送内容列表的表
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on the next open of an older file, and a
	 * stored version above it leads to onDowngrade.
	 */
	private static final int VER=8;
	
	private static MyDatabaseHelper helper=null;
	
	/**
	 * frame_v8 and push_v8 have no primary key, so the table itself does not reject duplicate
	 * rows.
	 */
	private static String CREATE_TABLE_FRAME="create table if not exists frame_v8(uid varchar,name varchar,dataUrl varchar,viewType varchar,statId varchar,fid varchar)";
	
	//问股历史表！
	private static String CREATE_TABLE_ASK_HISTORY="create table if not exists ask_history"
											+ "(content varchar,record_time varchar,is_ask int,pic_url varchar)";
	
	//业务热点表
	private static String CREATE_TABLE_HOT="create table if not exists hot_v8(id integer primary key,hot int,title varchar,summary varchar,comment varchar,picUrl varchar,"
			+ "createTime varchar,stocks varchar,url varchar,seq varchar,read int,type varchar)";
	
	//收藏功能表
	private static String CREATE_TABLE_COLLECTION="create table if not exists collection(id integer primary key,"
			+ "seq varchar,title varchar,time varchar,url varchar,share_weixin_title varchar,share_weixin_url varchar,"
			+ "share_qq_title varchar,share_qq_url varchar,share_sina_title varchar,share_sina_url varchar,classids varchar,"
			+ "columnname varchar,listid varchar)";
	
	private static String CREATE_TABLE_FRAME_NEWS="create table if not exists frame_news_v8(id integer primary key,seq varchar,read int,digest varchar,url varchar,title varchar"
			+ ",ctime varchar,code varchar,name varchar,frameId varchar,hot_f_url varchar)";
	
	private static String CREATE_TABLE_PUSH="create table if not exists push_v8(id varchar,desc varchar,url varchar,date varchar,userId varchar)";
	
	//金融投资——金融投资栏目内容表
	private static String CREATE_TABLE_JRTJ="create table if not exists jrtj_v8(id integer primary key,ctime varchar,title varchar,column varchar,tag varchar,"
			+ "url varchar,stocks varchar,pics varchar,showtype int,seq varchar,listid varchar,read int,type varchar,usertype varchar)";
	
	//整合后栏目表
	private static String CREATE_TABLE_COLUMNSINFO="create table if not exists columninfo_v8(id integer primary key,channelId varchar,columnName varchar,imgUrl varchar,"
			+ "summary varchar,relationId varchar,categoryEname varchar,point varchar,subnum int,isSubscribed int,isPush varchar)";
	
	//整合后用户订阅的栏目的表
	private static String CREATE_TABLE_MYSUB_LIST="create table if not exists mysublist_v8(id integer primary key,channelId varchar,columnName varchar,imgUrl varchar,"
			+ "summary varchar,relationId varchar,categoryEname varchar,point varchar,subnum int,isSubscribed int,isPush varchar,userId varchar,subTime varchar)";
	
	//整合后用户订阅栏目推送内容列表的表
	private static String CREATE_TABLE_MYPUSH_LIST="create table if not exists mypushlist_v8(id integer primary key,columnName varchar,listId varchar,pushStatus varchar,"
			+ "summary varchar,userId varchar)";
	
	
	/**
	* 接收4个参数
	* 第一个参数Context
	* 第二个参数数据库名
	* 第三个参数允许我们在查询时返回一个自定义的Cursor，一般传null
	* 第四个参数表示当前数据库的版本号，可以用于对数据库进行升级操作
	*/
	private MyDatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	private MyDatabaseHelper(Context context){
		// Fixes the file name, a null factory for default cursors and version VER; every instance
		// is built through here.
		this(context, DBNAME, null, VER);
	}
	
	/**
	 * Lazy double-checked creation: the context of the first call is the one given to
	 * SQLiteOpenHelper, and later calls ignore theirs and get the same instance. The file is
	 * opened, and onCreate or onUpgrade run, only when the caller asks SQLiteOpenHelper for a
	 * readable or writable database.
	 */
	public static MyDatabaseHelper getInstance(Context context){
		if (helper==null) {
			synchronized(MyDatabaseHelper.class){
				if(helper==null){
					helper=new MyDatabaseHelper(context);
				}
			}
		}
		return helper;
	}
	
	
	/**
	* 数据库创建时调用该方法，所以可以在这里对表进行创建操作
	* 参数SQLiteDatabase对象，数据库操作的核心类，所有的CRUD（增删改查）操作都由该类提供
	*/
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only for a new database file, inside the transaction SQLiteOpenHelper opens to set
		// the version, so a failing statement leaves no version recorded.
		db.execSQL(CREATE_TABLE_FRAME);
		db.execSQL(CREATE_TABLE_ASK_HISTORY);
		db.execSQL(CREATE_TABLE_HOT);
		db.execSQL(CREATE_TABLE_COLLECTION);
		db.execSQL(CREATE_TABLE_FRAME_NEWS);
		db.execSQL(CREATE_TABLE_PUSH);
		db.execSQL(CREATE_TABLE_JRTJ);
		db.execSQL(CREATE_TABLE_COLUMNSINFO);
		db.execSQL(CREATE_TABLE_MYSUB_LIST);
		db.execSQL(CREATE_TABLE_MYPUSH_LIST);
	}
	
	/***
	 * 更新时兼容低版本
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// SQLiteOpenHelper's default onDowngrade throws, so opening a file whose stored version is
		// above VER fails.
		super.onDowngrade(db, oldVersion, newVersion);
	}
	
	/**
	* 更新数据库时调用
	*/
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The statements run in order, and the first exception skips all the later ones. The
		// exception is logged and thrown on, so the new version number is not recorded and the
		// upgrade runs again on the next open.
		try {
			// Tables missing from the old file are created with the current layout, while an
			// existing table keeps its rows and columns; only collection and ask_history get
			// columns added below.
			db.execSQL(CREATE_TABLE_PUSH);
			db.execSQL(CREATE_TABLE_FRAME);
			db.execSQL(CREATE_TABLE_FRAME_NEWS);
			db.execSQL(CREATE_TABLE_HOT);
			db.execSQL(CREATE_TABLE_JRTJ);
			
			//订阅功能表
			db.execSQL(CREATE_TABLE_COLUMNSINFO);
			db.execSQL(CREATE_TABLE_MYSUB_LIST);
			db.execSQL(CREATE_TABLE_MYPUSH_LIST);
			
			db.execSQL(CREATE_TABLE_COLLECTION);
			// These add the columns that an older collection table was created without. The table
			// must exist first, hence the create just above; a column it already has is skipped.
			if(!hasColumn(db, TABLE_COLLECTION, "columnname")) db.execSQL("alter table collection add columnname varchar");
			if(!hasColumn(db, TABLE_COLLECTION, "listid")) db.execSQL("alter table collection add listid varchar");
			if(!hasColumn(db, TABLE_COLLECTION, "classids")) db.execSQL("alter table collection add classids varchar");
			
			//问股历史记录表
			db.execSQL(CREATE_TABLE_ASK_HISTORY);
			if(!hasColumn(db, TABLE_ASK_HISTORY, "pic_url")) db.execSQL("alter table ask_history add pic_url varchar");
			
			Log.d("database", "升级数据库成功");
		} catch (Exception e) {
			Log.d("database", "升级数据库出错");
			e.printStackTrace();
			throw e;
		}
		
	}
	
	/** Whether the table already has the column. */
	private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
		// "limit 0" returns no rows, yet the cursor still reports the table's column names, and
		// getColumnIndex gives -1 for a name it lacks. The table name is joined into the SQL, so
		// it must be a known table such as a TABLE_* constant.
		Cursor cursor = db.rawQuery("select * from " + table + " limit 0", null);
		try {
			return cursor.getColumnIndex(column) >= 0;
		} finally {
			cursor.close();
		}
	}

}
