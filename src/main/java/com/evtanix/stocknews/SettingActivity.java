/*
 * Settings screen that wires each row to an action: choosing a font size in FontActivity, toggling
 * night mode, checking for updates, clearing the cache, sending feedback and opening the about
 * page. Each of those five row taps also reports an event through StatisticalUtil and
 * MobclickAgent. The font label is read from the hexin_preference store on creation and again when
 * FontActivity returns RESULT_OK for request 101, and the cache size label is re-measured on every
 * resume and after each clear. Cache clearing runs in ClearTask behind a progress dialog that
 * dismissProgressDialog and onDestroy take down.
 */
package com.evtanix.stocknews;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.db.DBOperator;
import com.evtanix.stocknews.listener.HexinUpdateListener;
import com.evtanix.stocknews.tools.CommonUtil;
import com.evtanix.stocknews.tools.HttpUtil;
import com.evtanix.stocknews.tools.SPConfig;
import com.evtanix.stocknews.tools.StatisticalUtil;
import com.evtanix.stocknews.tools.ToastUtil;
import com.evtanix.stocknews.view.HexinToggle;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.wbtech.ums.UmsAgent;

import java.io.File;

/**
 * @ClassName SettingActivity
 * @Description 设置页面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener,HexinToggle.OnCheckedChangeListener {
	private TextView mFontSizeTextView = null;
	private HexinToggle mModeToggle = null;
	private DBOperator mOperator = null;
	private ProgressDialog mProgressDialog = null;
	private TextView mTvCacheSize = null;
	private static final String TAG = "SettingActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		mOperator = new DBOperator(SettingActivity.this);
		initView();
	}

	/**
	 * 初始化页面基本控件
	 */
	public void initView() {
		findViewById(R.id.rlAbout).setOnClickListener(this);
		findViewById(R.id.rlFeedback).setOnClickListener(this);
		findViewById(R.id.rlAutoUpdate).setOnClickListener(this);
		findViewById(R.id.rlFont).setOnClickListener(this);
		findViewById(R.id.title_container_left).setOnClickListener(this);
		findViewById(R.id.rlClearCache).setOnClickListener(this);
		mModeToggle = (HexinToggle) findViewById(R.id.modeToggle);
		mModeToggle.setOnCheckedChangeListener(this);

		mTvCacheSize = (TextView) findViewById(R.id.tvCacheSize);

		// Starts the toggle in step with the active theme.
		if (ThemeManager.getCurrentTheme() == ThemeManager.NIGHT) {
			mModeToggle.setChecked(true);
		} else {
			mModeToggle.setChecked(false);
		}
		mFontSizeTextView = (TextView) findViewById(R.id.tvFontSize);
		setFontText();
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmsAgent.onResume(this);
		MobclickAgent.onResume(this);
		// Resets the fromBack flag to 0 each time this screen comes to the front.
		SPConfig.saveIntSPValue(SettingActivity.this, "hexin_preference",
				"fromBack", 0);
		// Re-measured on every resume, so the label reflects changes made while another screen was
		// in front.
		mTvCacheSize.setText(CommonUtil.getAutoFileOrFilesSize(getCacheDir()
				.toString()));
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmsAgent.onPause(this,TAG);
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {

		// Detaches the toggle from ThemeManager's listeners as the screen goes away.
		ThemeManager.removeThemeChangeListener(mModeToggle);
		// Dismisses a dialog still showing from ClearTask so it does not outlive the activity's
		// window.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_container_left:
			finish();
			break;
		case R.id.rlFont:
			Intent intent = new Intent(SettingActivity.this,
					FontActivity.class);
			// Request code 101 ties the result back to onActivityResult, which refreshes the font
			// label.
			startActivityForResult(intent, 101);
			StatisticalUtil.saveCountToServer(this, "gsrd_zwzh");
			MobclickAgent.onEvent(this, "gsrd_zwzh");
			break;
		case R.id.rlAutoUpdate:

			// The checking toast appears first; with no network a second toast follows after 3000
			// ms and no check is made.
			ToastUtil.showToast(R.string.checking_update);
			if (!HttpUtil.isNetworkConnected(this)) {
				ToastUtil.showToastDelayed(R.string.no_net, 3000L);
			} else {
				// The listener is set before forceUpdate so the result of the check reaches the
				// settings-type handler.
				UmengUpdateAgent.setUpdateListener(HexinUpdateListener.getInstance(this, HexinUpdateListener.TYPE_SETTING)); 
				UmengUpdateAgent.forceUpdate(SettingActivity.this);
			}
			// These events are counted whether or not the check ran.
			StatisticalUtil.saveCountToServer(this, "gsrd_shengji");
			MobclickAgent.onEvent(this, "ClickAutoUpdate");
			break;
		case R.id.rlClearCache:

			// A new ClearTask runs for each tap; its dialog replaces any earlier one.
			new ClearTask().execute();
			StatisticalUtil.saveCountToServer(this, "gsrd_qchc");
			MobclickAgent.onEvent(this, "gsrd_qchc");
			break;
		case R.id.rlFeedback:
			FeedbackAgent agent = new FeedbackAgent(this);
			agent.startFeedbackActivity();
			// Applies the same slide transition that the startActivity override uses.
			this.overridePendingTransition(R.anim.slide_in_right, R.anim.cataleptic);
			StatisticalUtil.saveCountToServer(this, "gsrd_yijian");
			MobclickAgent.onEvent(this, "ClickFeedback");
			break;
		case R.id.rlAbout:
			Intent i = new Intent(SettingActivity.this,
					AboutActivity.class);
			startActivity(i);
			StatisticalUtil.saveCountToServer(this, "gsrd_guanyu");
			MobclickAgent.onEvent(this, "ClickAbout");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from request 101 refreshes the label; other results are
		// ignored.
		if (resultCode == RESULT_OK
				&& requestCode == 101) {
			setFontText();

		}
	}

	private void setFontText() {
		// Defaults to normal when nothing is stored; big, normal and small map to 大, 中 and 小, and
		// any other value leaves the label as it was.
		String font = SPConfig.getStringSPValue(this,
				"hexin_preference", "font_size",
				"normal");
		if (font.equals("big")) {
			mFontSizeTextView.setText("大");
		} else if (font.equals("normal")) {
			mFontSizeTextView.setText("中");
		} else if (font.equals("small")) {
			mFontSizeTextView.setText("小");
		}

	}

	class ClearTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			// Skipped while finishing; dismissProgressDialog first drops any dialog from an
			// earlier run.
			if (!isFinishing()) {
				dismissProgressDialog();
				mProgressDialog = ProgressDialog.show(SettingActivity.this,
						null, getResources().getString(R.string.clearing));
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {

			try {
				// Waits 1000 ms before deleting, so the dialog stays up at least that long.
				Thread.sleep(1000);
				File cache = getCacheDir();
				// Deletes the cache directory's contents and then clears the ask history in the
				// database; an interruption during the sleep skips both.
				CommonUtil.delFiles(cache);
				
				mOperator.clearAskHistory();
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
			// Returns 0 on every path, including after an interruption, so onPostExecute takes the
			// case 0 branch and re-measures the cache.
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			dismissProgressDialog();
			switch (result) {
			case 0:
				mTvCacheSize.setText(CommonUtil
						.getAutoFileOrFilesSize(getCacheDir().toString()));
				break;
			default:
				Toast.makeText(SettingActivity.this,
						getResources().getString(R.string.clear_failed),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}

	}

	@Override
	public void startActivity(Intent intent) {

		super.startActivity(intent);
		// Every start from this screen slides in from the right, including About and the font
		// picker.
		this.overridePendingTransition(R.anim.slide_in_right, R.anim.cataleptic);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {

		super.startActivityForResult(intent, requestCode);
		this.overridePendingTransition(R.anim.slide_in_right, R.anim.cataleptic);
	}

	@Override
	public void notifyThemeChanged() {

		// Theme changes recolor the screen through initResource.
		initResource();
	}

	@Override
	public void initResource() {
		// Each color is looked up through ThemeManager, so the same resource ids yield the day or
		// night value.
		int resColor = ThemeManager.getColor(SettingActivity.this,
				R.color.bg_color_top);
		this.findViewById(R.id.rlTopbar).setBackgroundColor(resColor);

		int bgRes = ThemeManager.getColor(this, R.color.setting_bg_color);
		this.findViewById(R.id.bg).setBackgroundColor(bgRes);

		int itemBgRes = ThemeManager
				.getColor(this, R.color.setting_item_bg_color);
		this.findViewById(R.id.ll_container_1).setBackgroundColor(itemBgRes);
		this.findViewById(R.id.ll_container_2).setBackgroundColor(itemBgRes);

		int titleTextColor = ThemeManager.getColor(getBaseContext(),
				R.color.page_title_text_color);
		((TextView) this.findViewById(R.id.title))
				.setTextColor(titleTextColor);

		int textColor = ThemeManager.getColor(getBaseContext(),
				R.color.text_black_color);
		((TextView) this.findViewById(R.id.font)).setTextColor(textColor);
		((TextView) this.findViewById(R.id.tvFontSize))
				.setTextColor(textColor);
		((TextView) this.findViewById(R.id.mode)).setTextColor(textColor);
		((TextView) this.findViewById(R.id.update)).setTextColor(textColor);
		((TextView) this.findViewById(R.id.clearCache)).setTextColor(textColor);
		((TextView) this.findViewById(R.id.feedback)).setTextColor(textColor);
		((TextView) this.findViewById(R.id.about)).setTextColor(textColor);
		mTvCacheSize.setTextColor(textColor);

		ImageView iv = (ImageView) this.findViewById(R.id.iv_back);
		iv.setImageResource(ThemeManager.getDrawableRes(getBaseContext(),
				R.drawable.icon_goback_white));

		int divideRes = ThemeManager.getColor(this,
				R.color.setting_item_div_color);
		// The four long and four short dividers share one color.
		this.findViewById(R.id.iv_div_long_1).setBackgroundColor(divideRes);
		this.findViewById(R.id.iv_div_long_2).setBackgroundColor(divideRes);
		this.findViewById(R.id.iv_div_long_3).setBackgroundColor(divideRes);
		this.findViewById(R.id.iv_div_long_4).setBackgroundColor(divideRes);

		this.findViewById(R.id.iv_div_short_1).setBackgroundColor(divideRes);
		this.findViewById(R.id.iv_div_short_2).setBackgroundColor(divideRes);
		this.findViewById(R.id.iv_div_short_3).setBackgroundColor(divideRes);
		this.findViewById(R.id.iv_div_short_4).setBackgroundColor(divideRes);

	}

	@Override
	public void onCheckedChanged(View view, boolean isChecked) {

		switch (view.getId()) {
		case R.id.modeToggle:
			// Only switching night mode on is counted; both directions save the choice before
			// ThemeManager switches modes.
			if (isChecked) {
				UmsAgent.onEvent(this, "gsrd_yjms");
				StatisticalUtil.saveCountToServer(this, "gsrd_yjms");
			}
			SPConfig.saveBooleanSPValue(SettingActivity.this,"hexin_preference","is_night_mode",isChecked);
			ThemeManager.changeMode();
			break;

		default:
			break;
		}

	}

	private void dismissProgressDialog() {
		// Dismisses only while the activity is not finishing and the dialog is showing, but always
		// clears the field so the next run starts fresh.
		if (!isFinishing() && mProgressDialog != null
				&& mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}
}
