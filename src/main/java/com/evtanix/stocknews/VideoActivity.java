/*
 * Plays a video stream from the newsUrl extra with Vitamio's VideoView and closes itself when
 * playback completes or fails. onCreate stops early if the Vitamio libraries are unavailable. It
 * records that in receiverFlage so that onDestroy unregisters only a receiver it actually
 * registered. Off Wi-Fi, playback is paused behind a dialog that lets the user continue or leave.
 * Lifecycle callbacks keep the playback position across pause and resume. The connectivity
 * receiver ignores changes while paused and otherwise rechecks the network two seconds later,
 * stopping playback with a dialog if it is gone.
 */
package com.evtanix.stocknews;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.evtanix.stocknews.tools.HttpUtil;
import com.evtanix.stocknews.tools.SPConfig;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class VideoActivity extends Activity implements MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, VideoView.StartPauseListener {

	public static final String TAG = "VideoTag";
	private Uri videoUri;
	private VideoView mVideoView;
	/**
	 * Position saved in onPause; 0 means onResume has nothing to seek back to.
	 */
	private long mPosition;
	private String videoTitle;
	private MediaController mVideoController;
	/**
	 * Set only when buffering interrupted playing video, so buffering end restarts only a video
	 * that was playing before.
	 */
	private boolean isNeedResume;
	private View mLoadingView;
	public static final int ERROR = 101;
	public static final int NORMAL = 100;
	/**
	 * ERROR when the library check failed and onCreate returned before registering mReceiver;
	 * onDestroy unregisters only under NORMAL.
	 */
	private int receiverFlage = 0;
	/**
	 * PAUSE_STATUS between onPause and onResume; the receiver drops connectivity broadcasts in
	 * that state.
	 */
	private int activityStatus = RESUME_STATUS;
	public static final int PAUSE_STATUS = 1;
	public static final int RESUME_STATUS = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On failure the layout, player and receiver are never set up.
		if(!LibsChecker.checkVitamioLibs(this)){
			receiverFlage = ERROR;
			return;
		}else{
			receiverFlage = NORMAL;
		}
		setContentView(R.layout.activity_video);
		
		initVideoData();
		initView();
		
		//设置播放源,监听
		initVideo();
		receiverBroadcast();
		
		// Missing Wi-Fi, including a null Wi-Fi NetworkInfo, pauses the player and asks before
		// going on.
		if (!isWifiConnected()) {
			if (mVideoView != null) {
				mVideoView.pause();
			}
			warnNoWifiConnected();
		}
	}
	
	//开启监听网络状态变化的广播
	public void receiverBroadcast() {

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, filter);

	}
	
	public void initView() {
		mVideoView = (VideoView) findViewById(R.id.surface_view);
		mLoadingView = findViewById(R.id.loading_view);
	}
	
	public void initVideoData() {
		Intent intent = getIntent();
		mPosition = 0;
		String path = intent.getStringExtra("newsUrl");
		videoTitle = intent.getStringExtra("title");
		// A missing or empty extra leaves videoUri null, which initVideo reports with the
		// play-failed toast instead of configuring the player.
		if(path != null && path.length() !=0){
			videoUri = Uri.parse(path);
		}
	}
	
	public void initVideo() {

		if (videoUri == null) {
			Toast.makeText(this, getResources().getString(R.string.video_play_fail), Toast.LENGTH_LONG).show();
		} else {
			mVideoView.setVideoURI(videoUri);
			mVideoView.setOnInfoListener(this);// 辅助监听
			mVideoView.setOnErrorListener(this);// 错误监听
			mVideoView.setOnCompletionListener(this);// 完成监听
			mVideoView.setStartPauseListener(this);// 播放启动和暂停的监听
			mVideoController = new MediaController(this);
			mVideoController.setInstantSeeking(true);// 是否即时定位
			if(videoTitle != null && videoTitle.length() != 0){
				mVideoController.setFileName(videoTitle);
			}
			mVideoView.setMediaController(mVideoController);
			mVideoView.requestFocus();
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				if(PAUSE_STATUS == activityStatus)
					return;
				// handlerNetworkChanged checks connectivity 2000 ms after the broadcast, not when
				// it arrives; only a network still down then stops playback.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						handlerNetworkChanged();
					}
				}, 2000);
			}

		}
	};

	public void handlerNetworkChanged() {
		if (!HttpUtil.isNetworkConnected(this)) {
			if (mVideoView != null) {
				mVideoView.stopPlayback();
			}
			warnNoNetworkConnected();
		} 
	}
	
	public boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiStatus = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// getNetworkInfo can return null when the device has no Wi-Fi network type; that counts as
		// not connected.
		if (wifiStatus != null) {
			return wifiStatus.isConnected();
		} else {
			return false;
		}
	}
	
	public void warnNoWifiConnected() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		builder.setMessage(R.string.without_wifi_warning);
		builder.setPositiveButton(R.string.continue_play, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						if (mVideoView != null) {
							mVideoView.start();
						}
					}
				});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finishThisActivity();
					}
				});

		// No dialog is shown once the activity is finishing.
		if (!isFinishing()) {
			builder.create().show();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mPosition = mVideoView.getCurrentPosition();//记住当前播放位置
		mVideoView.pause();
		activityStatus = PAUSE_STATUS;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		SPConfig.saveIntSPValue(this, "hexin_preference", "fromBack", 0);
		
		// A position of exactly 0 is treated as no saved position, so playback resumes where the
		// player already is.
		if (mPosition != 0) {
			mVideoView.seekTo(mPosition);
		}
		activityStatus = RESUME_STATUS;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mVideoView != null) {
			mVideoView.removeStartPauseListener();
			mVideoView.stopPlayback();
			mVideoView = null;
		}

		// Matches the registration done in onCreate; a receiver already removed throws
		// IllegalArgumentException, which is only logged, and mReceiver is nulled so this block
		// runs once.
		if (mReceiver != null && receiverFlage == NORMAL) {
			try {
				unregisterReceiver(mReceiver);
			} catch (IllegalArgumentException e) {
				Log.i(TAG, "解除广播失败");
			}
			mReceiver = null;
		}
	}
	
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:// 当前缓冲，播放停止
			// isNeedResume is set only if the video was actually playing, so a user-paused video
			// stays paused after buffering.
			if (isPlaying()) {
				mVideoView.pause();
				isNeedResume = true;
			}
			mLoadingView.setVisibility(View.VISIBLE);
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:// 缓冲结束，播放继续
			if (isNeedResume) {
				mVideoView.start();
				isNeedResume = false;
			}
			mLoadingView.setVisibility(View.GONE);
			break;
		}
		// Returning true reports the info event as handled for both buffering cases and any other
		// code.
		return true;
	}
	
	public boolean isPlaying() {
		return mVideoView != null && mVideoView.isPlaying();
	}
	
	@Override
	public void notifyStart() {
		// Hides the loading view once playback starts, covering a start that happens without a
		// buffering-end event.
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void notifyPause() {
		
	}
	
	/**
	 * A stream that fails to load or decode shows the play-failed toast and closes the player.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
		Toast.makeText(this, getResources().getString(R.string.video_play_fail), Toast.LENGTH_LONG).show();
		finishThisActivity();
		return true;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
			finishThisActivity();
	}
	
	public void finishThisActivity() {
		// Every exit path, whether completion, error or a dialog button, ends here and closes with
		// the slide-out animation.
		super.finish();
		overridePendingTransition(R.anim.cataleptic, R.anim.slide_out_right);
	}
	
	public void warnNoNetworkConnected() {
		// Shown after a lost connection; the only button closes the player.
		int message = R.string.VideoView_error_text_invalid_progressive_playback;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.VideoView_error_title).setMessage(message)
		.setPositiveButton(R.string.confirm,

		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whatButton) {
				finishThisActivity();
			}
		});

		if (!isFinishing()) {
			builder.create().show();
		}
	}


}
