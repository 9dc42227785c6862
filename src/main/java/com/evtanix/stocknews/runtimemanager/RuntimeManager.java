/*
 * Keeps the current user for the app process and, on login, merges the device's anonymous
 * subscriptions and push settings into that account. A lazily created singleton holds the user in
 * a static field. It fills that field from shared preferences when it is empty, and writes it back
 * whenever setUserInfo replaces it. Syncing runs as a chain. executeSynchAction fetches the
 * account's subscriptions on a pool thread and posts to mHandler when there are none; the handler
 * calls synchPushAndSub, whose success message makes the handler copy the saved local
 * subscriptions to the account and fetch the push list. The hdfb flags are read from preferences
 * at construction and decide isNeedGXTJ.
 */
package com.evtanix.stocknews.runtimemanager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.evtanix.android.common.util.HexinThreadPool;
import com.evtanix.stocknews.MyApplication;
import com.evtanix.stocknews.common.JSONParse;
import com.evtanix.stocknews.db.DBOperator;
import com.evtanix.stocknews.entity.ColumnInfo;
import com.evtanix.stocknews.loginmanager.GSRDUserInfo;
import com.evtanix.stocknews.tools.CommonUtil;
import com.evtanix.stocknews.tools.HttpUtil;
import com.evtanix.stocknews.tools.SPConfig;
import com.evtanix.stocknews.webjs.QueryOrSetPushStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONObject;

public class RuntimeManager {

	private static final String sTag = "RuntimeManager";
	/**
	 * Message codes for mHandler, one per step of the local-to-account merge: the account had no
	 * subscriptions, the server merge answered errcode 0, or it answered another code.
	 */
	private static final int HANDLER_TYPE_PREPARE_TO_SYNCH = 0;
	private static final int HANDLER_TYPE_SYNCH_SUC = 1;
	private static final int HANDLER_TYPE_SYNCH_FAILED = 2;
	
	private static Context mContext;
	/**
	 * Starts as an empty user; getmUserInfo fills it from preferences on first use, and
	 * setUserInfo replaces it.
	 */
	private static GSRDUserInfo mUserInfo = new GSRDUserInfo();
	private static RuntimeManager mInstance = null;
	private boolean isPushSetsModyfied = false;
	private OnUserInfoChangedListener userInfoListener = null;
	private QueryOrSetPushStatus pushJsInstance;
	
	private DBOperator operator = null;
	/**
	 * Ids whose login sets the stored hdfb user-id flag in setUserInfo; it starts empty and is
	 * filled only through setHdfbUserIdLists.
	 */
	private List<String> hdfbUserIdLists = new ArrayList<String>();
	private boolean isHdfbUuid = false;
	private boolean isHdfbUserId = false;
	private String uuid;
	
	/**
	 * Local subscriptions captured under the default uid by the executeSynchAction worker, held
	 * until the SYNCH_SUC message writes them under the logged-in user id.
	 */
	private List<ColumnInfo> tempSubsInfo = new ArrayList<ColumnInfo>();
	/**
	 * Created with no Looper argument, so messages are handled on the thread that first called
	 * getInstance; worker threads post here so the toast and the follow-up steps run there.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case HANDLER_TYPE_PREPARE_TO_SYNCH: 
				// The flag is set to true only after a successful merge, so local data is merged
				// into an account at most once per install; later accounts with empty server lists
				// skip the merge.
				if(!SPConfig.getBooleanSPValue(mContext, "hexin_preference", "has_local_datas_been_synched", false)){
					synchPushAndSub();
					
				}
				break;
			case HANDLER_TYPE_SYNCH_SUC:
				// Order matters: the saved local subscriptions are written under the user id
				// before the push list is fetched and the flag is set.
				operator.UpdateMysuList(tempSubsInfo,mUserInfo.userId);
				requestPushList(mUserInfo.userId);
				SPConfig.saveBooleanSPValue(mContext, "hexin_preference", "has_local_datas_been_synched", true);
				break;
			case HANDLER_TYPE_SYNCH_FAILED:
				Toast.makeText(mContext, "数据同步失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	private RuntimeManager(){
		// Uses the application context, which lives as long as the process, because the static
		// fields keep it for that long.
		mContext = MyApplication.getInstance().getApplicationContext();
		operator = new DBOperator(mContext);
		// Both hdfb flags are restored from preferences so isNeedGXTJ keeps its answer across
		// restarts; the uuid read next is also the default userId used by getmUserInfo.
		isHdfbUuid = SPConfig.getBooleanSPValue(mContext, "hexin_preference", "hdfb_uuid_suffix", false);
		isHdfbUserId =  SPConfig.getBooleanSPValue(mContext, "hexin_preference", "hdfb_userid_suffix", false);
		
		uuid = CommonUtil.getDefaultUid(mContext);
	}
	
	/**
	 * Creates the instance on the first call and returns that same one on every later call.
	 */
	public static RuntimeManager getInstance(){
		
		if(mInstance == null) 
			mInstance = new RuntimeManager();
		
		return mInstance;
	}
	
	
	
	/**
	 * When the in-memory user is empty, getmUserInfo loads it from preferences; with nothing
	 * saved, the id falls back to the device uuid.
	 */
	public String getUserId(){
		if(!mUserInfo.isEmpty()){
			return mUserInfo.userId;
		}
		return getmUserInfo().userId;
	}
	
	/**
	 * 判断是否有登录用户
	 */
	public boolean isUserLogined(){
		// True only when the current id differs from the device's default uid; on a fresh install
		// getUserId returns that uid, so this reports no login.
		return !CommonUtil.getDefaultUid(mContext).equals(getUserId());
	}
	
	public void setUserInfo(GSRDUserInfo userInfo){
		
		// Preferences are written before syncing, so getmUserInfo and later runs see the new user
		// even if the sync fails.
		mUserInfo = userInfo;
		Log.d("SDK_LOG", "setUserInfo "+" userInfo = "+mUserInfo.toString());
		
		saveUserInfo2Prefs();
		// 5 为未登录的 uuid 用户
		if(mUserInfo.type != 5){
			synchronized (mUserInfo) {
				//同步登录用户订阅信息和本地订阅信息
				executeSynchAction();
			}
		}
		
		
		if(userInfoListener != null){
			userInfoListener.onUserINfoChanged();
		}
		
		// The flag is stored as well as set in memory, so the constructor restores it after a
		// restart.
		if(hdfbUserIdLists.contains(mUserInfo.userId)){
			SPConfig.saveBooleanSPValue(mContext, "hexin_preference", "hdfb_userid_suffix", true);
			isHdfbUserId = true;
		}
		
		MyApplication.getInstance().bindPush();
	}
	
	public GSRDUserInfo getmUserInfo(){
		// isEmpty decides when to reload; the defaults make an empty install look like the
		// anonymous type 5 user with the device uuid as its id.
		if(mUserInfo.isEmpty()){
			mUserInfo.userId = SPConfig.getStringSPValue(mContext, "hexin_preference", "login_sp_key_user_id", uuid);
			mUserInfo.userName = SPConfig.getStringSPValue(mContext, "hexin_preference", "login_sp_key_user_name", "");
			mUserInfo.type = SPConfig.getIntSPValue(mContext, "hexin_preference", "login_sp_key_user_type", 5);
			mUserInfo.profileUrl = SPConfig.getStringSPValue(mContext, "hexin_preference", "login_sp_key_head_img_url", "");
		}
		
		return mUserInfo;
	}
	
	public void saveUserInfo2Prefs(){
		SPConfig.saveStringSPValue(mContext, "hexin_preference", "login_sp_key_user_id", mUserInfo.userId);
		SPConfig.saveStringSPValue(mContext, "hexin_preference", "login_sp_key_user_name", mUserInfo.userName);
		SPConfig.saveIntSPValue(mContext, "hexin_preference", "login_sp_key_user_type", mUserInfo.type);
		SPConfig.saveStringSPValue(mContext, "hexin_preference", "login_sp_key_head_img_url", mUserInfo.profileUrl);
		// The password is not kept: nothing reads it back, and one stored before is removed.
		mContext.getSharedPreferences("hexin_preference", Context.MODE_PRIVATE).edit().remove("login_sp_key_passwd").commit();
	}
	
	/**
	 * 1、同步本地订阅和登录帐号订阅
	 * 2、同步代阅和红儿推送
	 */
	public void executeSynchAction(){
		
		final String loginedUserIds = SPConfig.getStringSPValue(mContext, "hexin_preference", "logined_userids");		
		Log.d("SDK_LOG", "mUserInfo = "+mUserInfo.toString());
		Log.d("SDK_LOG", "loginedUserIds = "+loginedUserIds);

		// Appending a comma to the list and wrapping the id in commas matches whole ids only. With
		// ",u1,u12" stored, ",u1," is found in ",u1,u12,", so the sync is skipped. ",u2," is not
		// found, so u2 is synced.
		if((loginedUserIds + ",").indexOf("," + mUserInfo.userId + ",") == -1){
			HexinThreadPool.getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					String url = HttpUtil.getDYMySubscribeUrl(mUserInfo.userId);
					if (!HttpUtil.isNetworkConnected(mContext)) {
						return;
					}
					try {
						String ret = HttpUtil.postRequestWithNoParam(url);
						JSONArray jsonArray = new JSONArray(ret);
						/**
						 * 保存登录过的id到sp
						 */
						// Saved only once the server has answered, so a sync that failed runs again at the next login.
						SPConfig.saveStringSPValue(mContext, "hexin_preference", "logined_userids", loginedUserIds+","+mUserInfo.userId);
						// A non-empty server list replaces the account's stored subscriptions and
						// no merge happens; only an empty list starts merging the device's local
						// subscriptions.
						if (jsonArray.length() > 0) {
							List<ColumnInfo> temList = JSONParse.transToMysubsList(jsonArray);
							operator.UpdateMysuList(temList, mUserInfo.userId);

						} else {
							tempSubsInfo = operator.queryMySubColumns(CommonUtil.getDefaultUid(mContext));
							Message msg = Message.obtain();
							msg.what = HANDLER_TYPE_PREPARE_TO_SYNCH;
							mHandler.sendMessage(msg);
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/**
	 * 同步本地订阅和推送
	 */
	public void synchPushAndSub(){
		HexinThreadPool.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				// The request names both the device's default uid and the logged-in user id.
				String synchUrl = HttpUtil.getSynchDataUrl(CommonUtil.getDefaultUid(mContext), mUserInfo.userId);
				if (!HttpUtil.isNetworkConnected(mContext)) {
					return;
				}
				try {
					String ret = HttpUtil.postRequestWithNoParam(synchUrl);
					if (ret != null) {
						JSONObject jsonObject = new JSONObject(ret);
						// optInt returns 0 when errcode is absent, so a JSON reply without it
						// counts as success; a null reply sends no message, and neither does any
						// exception.
						int err = jsonObject.optInt("errcode");
						if (err == 0) {
							Message msg = Message.obtain();
							msg.what = HANDLER_TYPE_SYNCH_SUC;
							mHandler.sendMessage(msg);

						} else {
							Message msg = Message.obtain();
							msg.what = HANDLER_TYPE_SYNCH_FAILED;
							mHandler.sendMessage(msg);
						}
					}

				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public void requestPushList(final String userid)
	{

		HexinThreadPool.getThreadPool().execute(new Runnable() {
			
			@Override
			public void run() {
				// The URL uses mUserInfo.userId as it is when the task runs.
				String synchUrl = HttpUtil.getMyPushListsUrl(mUserInfo.userId);
				if (!HttpUtil.isNetworkConnected(mContext)) {
					return;
				}
				try {
					String ret = HttpUtil.postRequestWithNoParam(synchUrl);
					Log.d(sTag, "mypushlist get by http :"+ret);
					if (ret != null) {
						JSONArray array = new JSONArray(ret);
						String[] strs;
						for(int i = 0 ; i < array.length() ; i++)
						{
							// Each entry must be two parts joined by one underscore. "a_b" gives a
							// column with "b" as the fifth constructor argument and "a" as the
							// sixth. "a", "a_", and the three-part "a_b_c" are all skipped.
							strs = array.getString(i).split("_");
							if(strs != null && strs.length == 2)
							{
								ColumnInfo tempColumn = new ColumnInfo(null, null, null,
										null, strs[1], strs[0], null, 0, 0,"1");
								operator.insertPushColumn(tempColumn, mUserInfo.userId);	
							}
						}
					}
				}catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	    	
	}
	
	public boolean isPushSetsModyfied() {
		return isPushSetsModyfied;
	}

	public void setPushSetsModyfied(boolean isPushSetsModyfied) {
		this.isPushSetsModyfied = isPushSetsModyfied;
	}

	public interface OnUserInfoChangedListener{
		void onUserINfoChanged();
	}

	public QueryOrSetPushStatus getPushJsInstance() {
		return pushJsInstance;
	}

	public void clearPushJsInstance() {
		this.pushJsInstance = null;
	}
	
	
	public void setPushJsInstance(QueryOrSetPushStatus pushJsInstance) {
		this.pushJsInstance = pushJsInstance;
	}

	public OnUserInfoChangedListener getUserInfoListener() {
		return userInfoListener;
	}

	public void setUserInfoListener(OnUserInfoChangedListener userInfoListener) {
		this.userInfoListener = userInfoListener;
	}
	public List<String> getHdfbUserIdLists() {
		return hdfbUserIdLists;
	}
	public void setHdfbUserIdLists(List<String> hdfbUserIdLists) {
		this.hdfbUserIdLists = hdfbUserIdLists;
	}
	
	/**
	 * True when either hdfb flag is set, whether it was restored at startup or set at a later
	 * login or through the setters.
	 */
	public boolean isNeedGXTJ() {
		return isHdfbUuid || isHdfbUserId;
	}
	
	public boolean isHdfbUuid() {
		return isHdfbUuid;
	}
	public void setHdfbUuid(boolean isHdfbUuid) {
		this.isHdfbUuid = isHdfbUuid;
	}
	public boolean isHdfbUserId() {
		return isHdfbUserId;
	}
	public void setHdfbUserId(boolean isHdfbUserId) {
		this.isHdfbUserId = isHdfbUserId;
	}
	public String getUUid() {
		return uuid;
	}
}
