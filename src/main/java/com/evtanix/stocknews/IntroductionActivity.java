/*
 * Shows the introduction images full-screen in a ViewPager. A swipe that finds nothing more past
 * the last page clears the first-start preference, opens MainActivity and finishes. Each page has
 * one reusable ImageView. Bitmaps are decoded on demand and cached only through weak references,
 * so a bitmap can be collected once destroyItem drops it from its view.
 */
package com.evtanix.stocknews;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtanix.stocknews.tools.SPConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class IntroductionActivity extends Activity {
	private ViewPager mIntroductionPager = null;
	private boolean mIsLastPage = false;
	private boolean mGoNext = false;
	private int mLastOffset = 0;
	/**
	 * The page count and order come from this array; the adapter, the cache bounds and the
	 * last-page test all use its length.
	 */
	private int[] mImgRes = {R.drawable.introduction_page1, R.drawable.introduction_page2};
	private List<ImageView> mViewList = null;
	/**
	 * Keyed by page index.
	 */
	private SparseArray<WeakReference<Bitmap>> mBitmapReferenceArray = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_introduction);
		
		initViewList();
		mBitmapReferenceArray = new SparseArray<WeakReference<Bitmap>>();
		
		mIntroductionPager = (ViewPager)findViewById(R.id.vpIntroduction);
		mIntroductionPager.setAdapter(new IntroductionAdapter());
		mIntroductionPager.setOnPageChangeListener(new OnIntroductionPageChangeListener());
	}
	
	//用于初始化引导页图片的容器
	private void initViewList() {
		mViewList = new ArrayList<ImageView>();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		int len = mImgRes.length;
		for (int i = 0; i < len; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(lp);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			mViewList.add(imageView);
		}
	}
	
	//获取弱引用缓存的bitmap，失效时重新解码
	private Bitmap getBitmap(int key){
		Bitmap bitmap;
		// An index past the image array gives null, so the page shows no image.
		if(key >= mImgRes.length){
			bitmap = null;
		}else{
			WeakReference<Bitmap> bitmapReference = mBitmapReferenceArray.get(key);
			// The image is decoded again if it was never cached, if it was collected, or if it was
			// recycled.
			if(bitmapReference == null || bitmapReference.get() == null 
					|| bitmapReference.get().isRecycled() == true){
				Bitmap decodedBitmap = BitmapFactory.decodeResource(getResources(), mImgRes[key]);
				bitmapReference = new WeakReference<Bitmap>(decodedBitmap);
				mBitmapReferenceArray.put(key, bitmapReference);
			}
			// After a fresh decode, decodedBitmap still holds the bitmap strongly, so this get
			// cannot lose it to collection.
			bitmap = bitmapReference.get();
		}
		return bitmap;
	}
	
	class IntroductionAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return mImgRes.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Reuses the view that initViewList built for this position, rather than creating a
			// new one per call.
			ImageView imageView = mViewList.get(position);
			imageView.setImageBitmap(getBitmap(position));
			//加到容器里
			((ViewPager)container).addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			ImageView imageView = mViewList.get(position);
			// Clearing the image drops the view's strong reference, so the weakly cached bitmap
			// becomes collectable.
			imageView.setImageBitmap(null);
			((ViewPager) container).removeView(imageView);
		}
	}
	
	//页面改变时的监听器
	class OnIntroductionPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageSelected(int position) {
			if(position == (mImgRes.length - 1)){
				mIsLastPage = true;
			}else{
				mIsLastPage = false;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// mGoNext is true when the pixel offset did not change between two callbacks. On the
			// last page a further swipe cannot move, so the offset stays at 0, e.g. 0 then 0.
			if((positionOffsetPixels - mLastOffset) == 0){
				mGoNext = true;
			}else{
				mGoNext = false;
			}
			mLastOffset = positionOffsetPixels;		
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// The pager exits only when scrolling settles on the last page and the last callback
			// showed no movement.
			if(state == ViewPager.SCROLL_STATE_IDLE && mIsLastPage && mGoNext){
				//设置没有第一次启动，去掉引导页面
				SPConfig.saveBooleanSPValue(getBaseContext(), "hexin_preference", 
						"is_first_start_updata", false);
				Intent intent = new Intent(IntroductionActivity.this, MainActivity.class);
				startActivity(intent);
				IntroductionActivity.this.finish();
				// Called after finish so that this transition replaces the default one.
				overridePendingTransition(R.anim.slide_in_right, R.anim.cataleptic);
			}
		}
		
	}

}
