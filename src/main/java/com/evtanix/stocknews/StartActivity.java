/*
 * Shows a splash screen for three seconds, then opens the questionnaire on first launch or the
 * main screen after that, while background tasks cache data that later screens use. onCreate shows
 * the splash image from an SD card file whose name is kept in shared preferences, or a bundled
 * drawable if that file is missing. requestImageUrlTask fetches a density-specific URL through
 * getImageUrl and saves a new image, and its name, for the next launch. The other runnables cache
 * slide, frame, channel and pushable-column data in files, and store device and user flags from a
 * config in RuntimeManager and preferences. initUuidSuffixByCRC32 runs before those tasks are
 * submitted, so the config check finds a stored suffix.
 */
package com.evtanix.stocknews;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evtanix.android.common.util.HexinThreadPool;
import com.evtanix.stocknews.common.JSONParse;
import com.evtanix.stocknews.db.DBOperator;
import com.evtanix.stocknews.runtimemanager.RuntimeManager;
import com.evtanix.stocknews.tools.CommonUtil;
import com.evtanix.stocknews.tools.HttpUtil;
import com.evtanix.stocknews.tools.Log;
import com.evtanix.stocknews.tools.SPConfig;
import com.evtanix.stocknews.tools.StatisticalUtil;
import com.umeng.analytics.MobclickAgent;
import com.wbtech.ums.UmsAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends Activity {
	public static final String TAG = "StartActivity";

	/**
	 * 跳转activity延时
	 */
	public static final int JUMP_DELAY_MILLIS = 3000;
	/**
	 * JSON keys that getImageUrl picks between by screen density.
	 */
	public final String ldpiUrl = "ldpi_url";
	public final String mdpiUrl = "mdpi_url";
	public final String hdpiUrl = "hdpi_url";
	/**
	 * 屏幕密度
	 */
	private int mDensityDpi;
	private DBOperator mOperator = null;
	private Handler mHandler = null;
	private Intent mIntent = null;
	/**
	 * 启动页面背景图片
	 */
	private ImageView mStartImageView = null;
	/**
	 * 启动页背景图片保存地址(sdcard)
	 */
	private String mDirPath = null;

	/**
	 * Submitted only while the network is connected, so unlike the later tasks it does not check
	 * connectivity again. A null response leaves any earlier slidedata.txt in place.
	 */
	private Runnable requestSlideDataTask = new Runnable() {
		@Override
		public void run() {
			String url = getResources()
					.getString(R.string.slide_data_url);
			String data = HttpUtil.requestJson(url);
			if (data != null) {
				File file = new File(new File("/data/data/com.evtanix.stocknews/files"),"slidedata.txt");
				CommonUtil.writeStringCache(file, data);
			} else {
				Log.e(TAG, "requestSlideDataTask:" + "failed request slide data!");
			}
		}
	};
	/**
	 * 获取栏目数据并缓存
	 */
	private Runnable requestFrameDataTask = new Runnable() {
		@Override
		public void run() {
			String url = getResources().getString(R.string.frame_url);
			String data = HttpUtil.requestJson(url);
			if (data != null) {
				// Frame data goes under the app cache directory, while the other cached responses
				// go under the fixed app files directory.
				File file = new File(getCacheDir(), "framedata.txt");
				CommonUtil.writeStringCache(file, data);
			} else {
				Log.e(TAG, "requestFrameDataTask:"
						+ "failed request frame data!");
			}
		}
	};
	/**
	 * 获取启动页图片地址
	 */
	private Runnable requestImageUrlTask = new Runnable() {
		@Override
		public void run() {
			try {
				// Any failure in the request, the parse, the download or the save is caught below,
				// so the splash screen keeps whatever image it already has.
				String ret = HttpUtil.getRequest(getString(R.string.startpage_url));
				String imageUrl = getImageUrl(ret);
				if(imageUrl == null || "".equals(imageUrl)) {
					return;
				}
				String imageName = SPConfig.getStringSPValue(getBaseContext(), "hexin_preference", "start_page_image_name_finance", "");
				String currentImageName = CommonUtil.createBitmapName(imageUrl);
				String imagePath = mDirPath + currentImageName;
				File imageFile = CommonUtil.getFileFromSD(imagePath);
				// Downloads only when the file handle is available and the URL maps to a different
				// name than the one stored. An unchanged image is never fetched twice, and a new
				// one appears only on the next launch.
				if (imageFile != null &&
						!(currentImageName.equals(imageName))) {
					// 图片未做缓存：下载此图片(原图)，保存到sd卡
					Bitmap downLoadedBitmap = HttpUtil.downLoadImage(imageUrl);
					if(downLoadedBitmap != null) {
						// The name is stored only after a successful save, so onCreate never looks
						// up a name whose file was not written.
						if(CommonUtil.saveImageToCache(downLoadedBitmap, imageFile)) {
							// 保存当前图片名至SP
							SPConfig.saveStringSPValue(getBaseContext(),
									"hexin_preference",
									"start_page_image_name_finance",
									currentImageName);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 获取用户渠道码并缓存
	 */
	private Runnable requestSubChanTjTask = new Runnable() {
		@Override
		public void run() {
			// Checks connectivity again because the network can drop between submission in
			// onCreate and the moment this runs on the pool.
			if (!HttpUtil.isNetworkConnected(StartActivity.this)) {
				return;
			}

			String url = getResources().getString(R.string.dy_tj_channel_url);
			String ret;
			try {
				ret = HttpUtil.getRequest(url);
				if (ret != null && ret.length() > 0) {
					File file = new File(new File(
							"/data/data/com.evtanix.stocknews/files"),
							"dy_tj_pd.txt");
					CommonUtil.writeStringCache(file, ret);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * 获取可推送栏目
	 */
	private Runnable requestPushAbleColumnsTask = new Runnable() {
		@Override
		public void run() {
			if (!HttpUtil.isNetworkConnected(StartActivity.this)) {
				return;
			}

			String url = getResources().getString(
					R.string.push_getpushable_columns_url);
			String ret;
			try {
				ret = HttpUtil.getRequest(url);
				if (ret != null && ret.length() > 0) {
					File file = new File(new File(
							"/data/data/com.evtanix.stocknews/files"),
							"pushable_column_list.txt");
					CommonUtil.writeStringCache(file, ret);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 获取配置，判断当前设备和用户是否在hdfb名单中
	 */
	private Runnable requestGXTJConfigTask = new Runnable() {
		@Override
		public void run() {
			if (!HttpUtil.isNetworkConnected(StartActivity.this)) {
				return;
			}

			String url = getResources().getString(R.string.gxtj_config_url);
			String ret;
			try {
				ret = HttpUtil.getRequest(url);
				// A fresh response replaces the stored config. An empty or null response falls
				// back to the last stored copy, so the flags can still be worked out offline.
				if (ret != null && ret.length() > 0) {
					SPConfig.saveStringSPValue(StartActivity.this,
						"hexin_preference", "hdfb_config_json", ret);
				} else {
					ret = SPConfig.getStringSPValue(StartActivity.this,
							"hexin_preference", "hdfb_config_json", "");
				}
				// If neither the request nor preferences gave a config, the flags in
				// RuntimeManager and preferences are left as they were.
				if (ret.length() > 0) {
					List<String> users = RuntimeManager.getInstance()
							.getHdfbUserIdLists();
					
					List<Integer> suffixs = new ArrayList<Integer>();
					List<String> uuids = new ArrayList<String>();
					// Fills the suffix and uuid lists and adds user ids to the list held by
					// RuntimeManager, which is why users is taken from there rather than created
					// here.
					JSONParse.parseHdfbJson(ret, suffixs, uuids, users);

					boolean hdfbuuid = false; // 标记，设备是否在名单中
					boolean hdfbuserid = false; // 标记，用户是否在名单中
					// 按uuid尾号及uuid判断
					int uuidSuffix = SPConfig.getIntSPValue(StartActivity.this,
							"hexin_preference", "uuid_suffix", -1);
					// The device is flagged if either its stored CRC32 suffix or its default uid
					// is in the list. Either match is enough.
					if (suffixs.contains(uuidSuffix)) {
						hdfbuuid = true;
					}
					if (uuids.contains(CommonUtil.getDefaultUid(StartActivity.this))) {
						hdfbuuid = true;
					}
					// 按用户id判断
					if (users.contains(RuntimeManager.getInstance().getUserId())) {
						hdfbuserid = true;
					}
					// Kept in memory for this run and in preferences for later launches.
					RuntimeManager.getInstance().setHdfbUuid(hdfbuuid);
					RuntimeManager.getInstance().setHdfbUserId(hdfbuserid);
					SPConfig.saveBooleanSPValue(StartActivity.this,
							"hexin_preference", "hdfb_uuid_suffix",hdfbuuid);
					SPConfig.saveBooleanSPValue(StartActivity.this,
							"hexin_preference", "hdfb_userid_suffix",hdfbuserid);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_start);
		((MyApplication) (getApplication())).bindPush();
		/** 获取屏幕的分辨率密度 */
		mDensityDpi = this.getResources().getDisplayMetrics().densityDpi;
		mOperator = new DBOperator(StartActivity.this);
		mHandler = new Handler();
		/** 获取启动页的图片地址 */
		mStartImageView = (ImageView) findViewById(R.id.ivStart);
		// The image directory is the external storage root followed by the start_pic_dir string;
		// file names are appended to it directly.
		this.mDirPath = new StringBuilder().append(
				Environment.getExternalStorageDirectory().getAbsolutePath()).append(
				this.getString(R.string.start_pic_dir)).toString();
		String imageName = SPConfig.getStringSPValue(StartActivity.this,
				"hexin_preference", "start_page_image_name_finance", "");
		String imagePath = mDirPath + imageName;
		File imageFile = CommonUtil.getFileFromSD(imagePath);
		// If no name is stored or the file is gone, the bundled image is shown and the stored name
		// is cleared. This lets requestImageUrlTask download again even when the URL is unchanged.
		if (imageFile == null || "".equals(imageName) || !imageFile.exists()) {
			mStartImageView.setBackgroundResource(R.drawable.startpage);
			SPConfig.saveStringSPValue(this, "hexin_preference",
					"start_page_image_name_finance", "");
		} else {
			Bitmap bmp = BitmapFactory.decodeFile(imagePath);
			mStartImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			mStartImageView.setImageBitmap(bmp);
		}
		
		// 插入默认栏目
		((MyApplication) (getApplication())).insertDefaultFrame(mOperator);
		// 页面跳转,判断是否完成完成问卷调查
		if (!SPConfig.getBooleanSPValue(this, "hexin_preference",
				"is_finished_question", false)) {
			// The flag is set as soon as the questionnaire is chosen, so it opens on the first
			// launch only, whether or not the user finishes it.
			mIntent = new Intent(StartActivity.this, QuestionActivity.class);
			SPConfig.saveBooleanSPValue(this, "hexin_preference",
					"is_finished_question", true);
		} else {
			mIntent = new Intent(StartActivity.this, MainActivity.class);
		}
		// The same Runnable does the only jump. onDestroy removes it if the activity goes away
		// first.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				StartActivity.this.startActivity(mIntent);
				StartActivity.this.finish();
			}
		}, JUMP_DELAY_MILLIS);
		/** 初始化uuid的尾数 **/
		initUuidSuffixByCRC32();

		// 缓存滑动数据
		if (HttpUtil.isNetworkConnected(StartActivity.this)) {
			// These tasks run in parallel on the shared pool with no set order. Nothing here waits
			// for them, so the three-second jump may happen before they finish.
			HexinThreadPool.getThreadPool().execute(requestSlideDataTask);
			// 缓存栏目数据
			HexinThreadPool.getThreadPool().execute(requestFrameDataTask);
			// 在子线程中获取启动页图片
			HexinThreadPool.getThreadPool().execute(requestImageUrlTask);
			// 下载渠道码
			HexinThreadPool.getThreadPool().execute(requestSubChanTjTask);
			// 获取可推送栏目
			HexinThreadPool.getThreadPool().execute(requestPushAbleColumnsTask);
			// 获取hdfb配置
			HexinThreadPool.getThreadPool().execute(requestGXTJConfigTask);
			// 清理7天前的接收数据任务放在线程中执行
			HexinThreadPool.getThreadPool().execute(new ClearOutOfDateMsg());
		}
		StatisticalUtil.saveNetWorkAct2Razor(this, "start", null, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmsAgent.onResume(this);
        MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmsAgent.onPause(this, TAG);
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		// A splash destroyed before its jump (e.g. recreated on rotation) drops that jump, so only
		// the live instance opens the next screen.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		if(mStartImageView != null) {
			mStartImageView.setBackgroundResource(0);
			mStartImageView.setImageBitmap(null);
		}
		super.onDestroy();
	}
	
	/**
	 * Empty on purpose: Back cannot leave the splash screen, so the posted jump is the only way
	 * out.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * 清理7天前的接收数据任务
	 * 
	 * 放到子线程中执行
	 * 
	 */

	public class ClearOutOfDateMsg implements Runnable {
		@Override
		public void run() {
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Long currentTime = System.currentTimeMillis();
			// 7 × 24 × 3600 × 1000 = 604,800,000 ms, one week. Pushed messages dated before this
			// moment are removed, using the same text date format.
			Long lbefore7DaysTime = currentTime - (7 * 24 * 3600 * 1000);
			String date = dateFormat.format(lbefore7DaysTime);
			mOperator.deleFromPush(date);
		}

	}

	/**
	 * The URL comes from the key that matches mDensityDpi, and optString gives an empty string for
	 * a missing key. A JSON parse error is only printed and the result stays null.
	 * requestImageUrlTask stops on either a null or an empty result.
	 */
	private String getImageUrl(String data) {
		String imageUrl = null;
		try {
			JSONObject json = new JSONObject(data);
			switch (mDensityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				imageUrl = json.optString(ldpiUrl);
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				imageUrl = json.optString(mdpiUrl);
				break;
			case DisplayMetrics.DENSITY_HIGH:
				imageUrl = json.optString(hdpiUrl);
				break;
			// Any density other than low, medium or high uses the medium image. For example,
			// densityDpi 320 reads mdpi_url.
			default:
				imageUrl = json.optString(mdpiUrl);
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return imageUrl;
	}

	/**
	 * 使用CRC32校验算法生成尾号
	 */
	public void initUuidSuffixByCRC32() {
		// Computed once per install. After that, the suffix stored in preferences is reused, so
		// the device stays in the same bucket on every launch.
		int uuidSuffix = SPConfig.getIntSPValue(StartActivity.this,
				"hexin_preference", "uuid_suffix", -1);
		if (uuidSuffix == -1) {
			CRC32 crc32 = new CRC32();
			crc32.update(CommonUtil.getDefaultUid(this).getBytes());
			long uuid2Long = crc32.getValue();
			// The CRC32 of the default uid's bytes is cut to an int and reduced modulo 10. For
			// example, a checksum of 43 gives suffix 3.
			uuidSuffix = ((int) uuid2Long) % 10;
			SPConfig.saveIntSPValue(StartActivity.this, "hexin_preference",
					"uuid_suffix", uuidSuffix);
		}
	}
}
