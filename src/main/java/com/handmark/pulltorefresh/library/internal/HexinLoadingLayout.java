/*
 * This is the header or footer view of a pull-to-refresh list. It shows an animated GIF and a
 * title while pulling and refreshing, and shows a no-data label instead when a refresh ends with
 * nothing new. The mode picks which layout is inflated, and only the end-mode footer looks up the
 * title and no-data views, so in header mode only the GIF is toggled. onRefreshCompleteWithNodata
 * sets a flag that the next resetImpl reads to keep the no-data state, and then clears.
 */
package com.handmark.pulltorefresh.library.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Orientation;
import com.handmark.pulltorefresh.library.R;
import com.handmark.pulltorefresh.library.extras.GifView;

@SuppressLint("ViewConstructor")
public class HexinLoadingLayout extends LoadingLayout{
	
	private static final String TAG = "HexinLoadingLayout";
	
	private GifView mGifView;
	/**
	 * Set by onRefreshCompleteWithNodata and cleared by resetImpl, so the no-data state lasts
	 * through exactly one reset.
	 */
	private boolean isNoData = false;
	private TextView mTvTitle;
	//尾部
	private TextView mTvNoData;
	
	public HexinLoadingLayout(Context context, Mode mode,
			Orientation scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);
		// The GIF is only driven when the inflated header image really is a GifView. Otherwise
		// mGifView stays null and every method skips it.
		if(mHeaderImage instanceof GifView){
			mGifView = (GifView) mHeaderImage;
		}
		// These views are looked up only in end mode, so in every other mode both fields stay
		// null.
		if(mode == Mode.PULL_FROM_END){
			mTvNoData = (TextView) findViewById(R.id.no_data_label);
			mTvTitle = (TextView) findViewById(R.id.pull_to_refresh_text);
		}
	}

	@Override
	protected void onLoadingDrawableSet(Drawable imageDrawable) {
	}
	
	@Override
	protected int getDefaultDrawableResId() {
		// Returning 0 means no resource, so no default loading drawable is supplied.
		return 0;
	}

	@Override
	protected void onPullImpl(float scaleOfLayout) {
	}
	
	@Override
	protected void pullToRefreshImpl() {
		if(mTvTitle != null){
			mTvTitle.setVisibility(View.VISIBLE);
		}
		if(mTvNoData != null){
			mTvNoData.setVisibility(View.INVISIBLE);
		}
		if(mGifView != null){
			mGifView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void refreshingImpl() {
		if(mGifView !=null){
			mGifView.setPaused(false);
			mGifView.setVisibility(View.VISIBLE);
		}
		if(mTvTitle != null){
			mTvTitle.setVisibility(View.VISIBLE);
		}
		if(mTvNoData != null){
			mTvNoData.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void releaseToRefreshImpl() {
	}

	@Override
	protected void resetImpl() {
		if(mGifView != null){
			mGifView.setPaused(true);
			// After a no-data completion, the GIF and title stay hidden and the label stays shown.
			// After a normal completion, the GIF and title reappear and the label is hidden.
			mGifView.setVisibility(isNoData ? View.INVISIBLE : View.VISIBLE);
		}
		if(mTvTitle != null){
			mTvTitle.setVisibility(isNoData ? View.INVISIBLE : View.VISIBLE);
		}
		if(mTvNoData != null){
			mTvNoData.setVisibility(isNoData ? View.VISIBLE : View.INVISIBLE);
		}
		// Cleared here so the next pull starts from the normal display.
		isNoData = false;
	}
	@Override
	protected void inflateLoadingLayout(Context context, Mode mode) {
     	// Inflates into this layout itself. PULL_FROM_START and any other mode share the header
     	// layout.
     	switch (mode) {
			case PULL_FROM_END :
        		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_hexin_footer_vertical, HexinLoadingLayout.this);
				break;
			case PULL_FROM_START :
			default :
        		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_hexin_header_vertical, HexinLoadingLayout.this);
				break;
		}
	}

	@Override
	public void onRefreshCompleteWithNodata() {
		// The view switches to the no-data display at once, and the flag keeps that display
		// through the following reset.
		isNoData = true;
		if(mGifView != null){
			mGifView.setPaused(true);
			mGifView.setVisibility(View.INVISIBLE);
		}
		if(mTvTitle != null){
			mTvTitle.setVisibility(View.INVISIBLE);
		}
		if(mTvNoData != null){
			mTvNoData.setVisibility(View.VISIBLE);
		}
	}

	
}
