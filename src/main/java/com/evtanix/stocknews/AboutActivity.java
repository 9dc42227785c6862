/*
 * Shows the about screen with the app version, opens the official website from one row, and hides
 * a diagnostics dialog behind a long press on the ivTonghuashun image. onCreate builds that dialog
 * once, filling it with git, version, push server, channel, uid, screen and device values, and
 * then wires the clicks. The same dialog object is shown again on every long press. initResource
 * applies the themed backgrounds and colors and is rerun by notifyThemeChanged. onResume and
 * onPause pair the two analytics agents' calls for this page.
 */
package com.evtanix.stocknews;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtanix.android.common.net.ServerManager;
import com.evtanix.android.pushservice.PushManager;
import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.tools.CommonUtil;
import com.umeng.analytics.MobclickAgent;
import com.wbtech.ums.UmsAgent;
import com.wbtech.ums.util.TelephMgr;

import java.util.List;

public class AboutActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG = "AboutActivity";
	
	TextView tvVersionName;
	
	TextView svn ;
	TextView versionCode;
	TextView versionName;
	TextView pushIP;
	TextView pushPort;
	TextView channel;
	TextView defaultUid;
	TextView windowParam;
	TextView deviceId;
	
	String[] infos;
	
	/**
	 * Inflated once in onCreate and handed to the dialog builder, so its text views keep the
	 * values computed at creation; reopening the dialog does not refresh them.
	 */
	View developInfoDialog;
	AlertDialog alertDialog;
	

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		// Inflated with a null parent because the view is attached later through builder.setView,
		// not to this activity's layout.
		developInfoDialog = LayoutInflater.from(this).inflate(R.layout.dialog_develop_info, null);
		svn = (TextView) developInfoDialog.findViewById(R.id.tvSvn);
		versionCode = (TextView) developInfoDialog.findViewById(R.id.tvVersionCode);
		versionName = (TextView) developInfoDialog.findViewById(R.id.tvVersionName);
		
		pushIP = (TextView) developInfoDialog.findViewById(R.id.tvPushIP);
		pushPort = (TextView) developInfoDialog.findViewById(R.id.tvPushPort);
		channel = (TextView) developInfoDialog.findViewById(R.id.tvChannel);
		defaultUid = (TextView) developInfoDialog.findViewById(R.id.tvDefaultUid);
		windowParam = (TextView) developInfoDialog.findViewById(R.id.windowParam);
		deviceId = (TextView) developInfoDialog.findViewById(R.id.deviceId);
		
		svn.setText("git:\n" + getResources().getString(R.string.git));
		versionCode.setText("versionCode:\n" + CommonUtil.getVersionCode(this));
		versionName.setText("versionName:\n" + CommonUtil.getVersionName(this));
		pushIP.setText("pushIP:\n" + ServerManager.getServerIp());
		pushPort.setText("pushPort:\n" + ServerManager.getServerPort());
		channel.setText("channel:\n" + getChannel());
		defaultUid.setText("defaultUid:\n" + PushManager.getDefaultUid(this, "83"));
		// Filled by getWindowParam as [width in dp, width in px, height in px], in that index
		// order.
		int[] params = getWindowParam();
		windowParam.setText("windowParam:\n" + "sw=" + params[0] + ",w=" + params[1] + ",h=" + params[2]);
		// Uses the first element of the token array, the same value AskActivity sends to the
		// server as the user code.
		deviceId.setText("deviceId:\n" + TelephMgr.getToken(this)[0]);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(developInfoDialog);
		// A null listener still lets the button close the dialog, because AlertDialog buttons
		// dismiss by default.
		builder.setPositiveButton(getResources().getString(R.string.confirm), null);
		
		alertDialog = builder.create();
		
		tvVersionName = (TextView) findViewById(R.id.textView2);
		tvVersionName.setText("V" + CommonUtil.getVersionName(this));
		findViewById(R.id.relativeLayout1).setOnClickListener(this);
		findViewById(R.id.title_container_left).setOnClickListener(this);
		findViewById(R.id.ivTonghuashun).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				alertDialog.show();
				// Returning false leaves the long press unconsumed; no click listener is set on
				// this view here.
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume call here is matched by a pause call in onPause; the UmsAgent pause call
		// also passes TAG to name the page.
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
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_container_left:
			finish();
			// Called right after finish so that the slide-out animation replaces the default exit
			// transition.
			overridePendingTransition(R.anim.cataleptic, R.anim.slide_out_right);
			break;
		case R.id.relativeLayout1:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(getResources().getString(R.string.official_website_url)));
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			
	        // Checks that some activity can handle the website URL before starting it, because
	        // startActivity with no handler throws; if nothing matches, a toast is shown instead.
	        List<ResolveInfo> l = getPackageManager().queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
	        if(l == null || l.size() <= 0){
	        	Toast.makeText(this, getResources().getString(R.string.no_browser), Toast.LENGTH_SHORT).show();
	        } else{
	        	startActivity(intent);
	        }
	        break;
		}
	}
	
	/**
	 * 获取渠道名
	 */
	private String getChannel(){
		Object ret = null;
        PackageManager pm = getPackageManager();  
        ApplicationInfo appInfo;
		try {
			// Reads manifest meta-data of the package named here; if the app runs under another
			// package name, the lookup throws, and the method falls back to "no channel".
			appInfo = pm.getApplicationInfo("com.evtanix.stocknews", PackageManager.GET_META_DATA);
			if(appInfo != null && appInfo.metaData != null){
				ret = appInfo.metaData.get("RAZOR_CHANNEL");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Covers a missing RAZOR_CHANNEL entry, missing meta-data and a failed lookup alike.
		if(ret == null){
			return "no channel";
		}
		return ret.toString();
	}

	@Override
	public void notifyThemeChanged() {
		// Reruns the full themed setup so that a theme switch repaints the same views that were
		// painted first.
		initResource();
	}


	@Override
	public void initResource() {
		// Each ThemeManager call takes a default resource id and returns the drawable or color to
		// use in its place, which is then applied to one view.
		int topbar_res = ThemeManager.getDrawableRes(getBaseContext(), R.drawable.bg_topbar);
		findViewById(R.id.rlTopBar).setBackgroundResource(topbar_res);
		
		int gloabl_bg = ThemeManager.getColor(getBaseContext(), R.color.gloabl_bg);
		findViewById(R.id.bg_activity_about).setBackgroundColor(gloabl_bg);
		
		int title_text_color = ThemeManager.getColor(getBaseContext(), R.color.page_title_text_color);
		((TextView)findViewById(R.id.title)).setTextColor(title_text_color);
		
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setImageResource(ThemeManager.getDrawableRes(getBaseContext(), R.drawable.icon_goback_white));
		
		int black = ThemeManager.getColor(getBaseContext(), R.color.text_black_color);
		((TextView)findViewById(R.id.textView1)).setTextColor(black);
		
		int bg_business = ThemeManager.getDrawableRes(getBaseContext(), R.drawable.bg_business);
		findViewById(R.id.relativeLayout1).setBackgroundResource(bg_business);
		
		int website_text_color = ThemeManager.getColor(getBaseContext(), R.color.general_text_digest);
		((TextView)findViewById(R.id.website)).setTextColor(website_text_color);
	}
	
	/**
	 * Gets the width in dp by dividing the width in pixels by the density: 1080 px at density 3.0
	 * gives 360. The d > 0 check avoids dividing by zero and leaves sw at 0.
	 */
	public int[] getWindowParam(){
		int[] params = new int[3];
		int sw = 0;
		
		DisplayMetrics dm = new DisplayMetrics(); 
		
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float d = dm.density;
		if(d > 0){
			sw = (int) (dm.widthPixels / d);
		}
		params[0] = sw;
		params[1] = dm.widthPixels;
		params[2] = dm.heightPixels;
		return params;
	}

}
