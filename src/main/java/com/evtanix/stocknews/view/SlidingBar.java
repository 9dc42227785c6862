/*
 * Builds a horizontally scrolling row of text tags with a thin indicator line under each, inside a
 * layout inflated from the sliding_bar resource. addTagText sizes each new tag to an equal share
 * of the screen width, wraps it with its line in a vertical column and appends it to the
 * container. Clicking a tag stores its index, restyles every tag through update() and then tells
 * the registered OnTagClickListener. The selected index, the two view lists and ThemeManager
 * colors are the shared state that every restyle reads. Theme changes repaint the scroller
 * background and the tags.
 */
package com.evtanix.stocknews.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.stocknews.R;
import com.evtanix.stocknews.common.theme.OnThemeChangeListener;
import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.tools.TranslateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @className: SlidingBar
 * @description: 标签栏
 */
public class SlidingBar extends FrameLayout implements OnThemeChangeListener{

	/**
	 * Default number of tags that share one screen width.
	 */
	public static final int TAG_NUM_INE_ONE_ROW = 4;
	
	/**
	 * Divisor for tag width; only tags added after setShowTagNum changes it get the new width.
	 */
	private int mShowTagNum = TAG_NUM_INE_ONE_ROW;
	/**
	 * Index of the highlighted tag; an index with no matching tag leaves every tag unstyled as
	 * selected.
	 */
	private int mCurrentTagIndex = 0;
	private OnTagClickListener mOnTagClickListener = null;
	
	private Context mContext;
	
	private HorizontalScrollView mHorizontalScrollView;
	private LinearLayout mTagContainer;
	//标签
	private LinearLayout.LayoutParams mTagLParams;
	/**
	 * Parallel lists: the text and the indicator line of the same tag share an index.
	 */
	private List<TextView> mTagTexts;
	private List<ImageView> mTagLines;
	
	/**
	 * Passed to setTextSize, which reads plain numbers as sp.
	 */
	private int normalTextSize = 16;//sp
	
	private int selectedTextSize = 18;//sp
	
	/**
	 * The context must be an Activity, because the screen width comes from its window manager; any
	 * other context makes the cast throw.
	 */
	public SlidingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.sliding_bar, this);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Tag widths are fractions of this full display width, not of the bar's own width.
		mScreenWidth = dm.widthPixels;
		mTagTexts = new ArrayList<TextView>();
		mTagLines = new ArrayList<ImageView>();
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.hsv1);
		mTagContainer = (LinearLayout) findViewById(R.id.llTagContainer);
		initResource();
		ThemeManager.addThemeChangeListener(this);
		mTagLParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Shared by every tag column, giving each a 5dp top margin.
		mTagLParams.setMargins(0, TranslateUtil.dip2px(mContext,5), 0, 0);
	}
	
	@Override
	public void notifyThemeChanged() {
		// Background first, then tag colors, so both follow the new theme.
		initResource();
		update();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ThemeManager.addThemeChangeListener(this);
	}

	/**
	 * The static theme manager lets go of the bar when its screen goes, and takes it back if it is
	 * shown again.
	 */
	@Override
	protected void onDetachedFromWindow() {
		// Removing the listener before the parent detach keeps the theme manager from calling into
		// a bar that is off screen.
		ThemeManager.removeThemeChangeListener(this);
		super.onDetachedFromWindow();
	}
	
	/**
	 * Resolves the bg_tag drawable for the current theme through ThemeManager.
	 */
	private void initResource(){
		int bgTagRes = ThemeManager.getDrawableRes(mContext, R.drawable.bg_tag);
		mHorizontalScrollView.setBackgroundResource(bgTagRes);
	}
	
	/* HorizontalScrollView */

	public void smoothScrollBy(int dx, int dy) {
		mHorizontalScrollView.smoothScrollBy(dx, dy);
	}
	
	public void smoothScrollTo(int x, int y) {
		mHorizontalScrollView.smoothScrollTo(x, y);
	}
	
	
	/* 标签 */
	
	private int mTagWidth;
	
	private int mScreenWidth;
	
	/**
	 * 增加一个标签
	 */
	public void addTagText(String tagName) {
		//标签宽度
		mTagWidth = mScreenWidth/mShowTagNum;

		// Example: a 1080-pixel-wide screen with four tags per row gives 1080/4 = 270 pixels per
		// tag; with seven it gives 154, the remainder dropped. A tag count of zero makes that
		// division throw ArithmeticException.
		TextView tv = new TextView(mContext);
		mTagTexts.add(tv);
		LinearLayout.LayoutParams tvLLParams = new LinearLayout.LayoutParams(
				mTagWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tvLLParams.setMargins(0, 0, 0, TranslateUtil.dip2px(mContext,5));
		tv.setLayoutParams(tvLLParams);
		tv.setText(tagName);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(normalTextSize);
		// Runs after the new view is in mTagTexts, so the new tag is also styled as selected or
		// not.
		setTagTextColorAndSize(mCurrentTagIndex);
		// The index is the container's child count before this tag is added: the first tag gets 0,
		// the second 1, and so on.
		tv.setOnClickListener(new TagClickListener(mTagContainer.getChildCount()));
		//选中指示线
		ImageView imageView = new ImageView(mContext);
		mTagLines.add(imageView);
		// A 2dp-high line exactly as wide as the tag above it.
		imageView.setLayoutParams(new ViewGroup.LayoutParams(mTagWidth,TranslateUtil.dip2px(mContext,2)));
		setTagLineColor(mCurrentTagIndex);
		//增加一列
		LinearLayout ll = new LinearLayout(mContext);
		ll.setLayoutParams(mTagLParams);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(0, 0, 0, TranslateUtil.dip2px(mContext,5));
		ll.addView(tv);
		ll.addView(imageView);
		// Goes through addTag, so a subclass override of addTag also sees generated tags.
		addTag(ll);
	}
	
	/**
	 * 设置自定义标签
	 */
	public void addTag(View tag) {
		mTagContainer.addView(tag);
	}
	
	/**
	 * 移除全部标签
	 */
	public void removeAllTags() {
		// Empties the views and both lists together, keeping them in step, and returns the
		// selection to the first tag.
		mTagContainer.removeAllViews();
		mTagTexts.clear();
		mTagLines.clear();
		mCurrentTagIndex = 0;
	}
	
	/**
	 * 设置标签样式
	 */
	private void setTagTextColorAndSize(final int index){
		// Walks every tag on each call, so exactly one tag (or none, when index is out of range)
		// gets the red color and the larger size.
		int count = mTagTexts.size();
		for (int i = 0; i < count; i++) {
			TextView tv = mTagTexts.get(i);
			if(i == index){
				tv.setTextColor(ThemeManager.getColor(mContext, R.color.text_red_color));
				tv.setTextSize(selectedTextSize);
			}else{
				tv.setTextColor(ThemeManager.getColor(mContext, R.color.general_text_title));
				tv.setTextSize(normalTextSize);
			}
		}
	}
	
	/**
	 * The line of the selected tag gets the tag_line color; all others turn transparent.
	 */
	private void setTagLineColor(final int index){
		int count = mTagLines.size();
		for (int i = 0; i < count; i++) {
			if(i == index){
				mTagLines.get(i).setBackgroundResource(R.color.tag_line);
			}else{
				mTagLines.get(i).setBackgroundResource(R.color.transparent);
			}
		}
	}

	/* 响应点击事件 */

	/**
	 * 点击事件
	 * @className: OnTagClickListener
	 * @description: 关联一个标签的点击事件，标签状态已经被选中了的
	 */
	public interface OnTagClickListener {

		/**
		 * which is the same index the tag was created with.
		 */
		public void onClick(View v, int which);
	}

	/**
	 * TagClickListener
	 * @description: 点击一个标签的事件处理类
	 */
	class TagClickListener implements OnClickListener {
		/**
		 * Fixed at creation; removing tags does not renumber existing listeners.
		 */
		private int which;

		public TagClickListener(int which) {
			this.which = which;
		}

		@Override
		public void onClick(View v) {
			// The index and styles change before the outside listener runs, so getCurrentTagIndex
			// inside the callback already returns which.
			mCurrentTagIndex = which;
			update();
			if (mOnTagClickListener != null) {
				mOnTagClickListener.onClick(v, this.which);
			}
		}
	}

	public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
		this.mOnTagClickListener = onTagClickListener;
	}

	public int getShowTagNum() {
		return mShowTagNum;
	}

	public void setShowTagNum(int showTagNum) {
		this.mShowTagNum = showTagNum;
	}

	/**
	 * 刷新标签样式
	 */
	private void update() {
		// Text and lines both read mCurrentTagIndex, so they always show the same tag as selected.
		setTagTextColorAndSize(mCurrentTagIndex);
		setTagLineColor(mCurrentTagIndex);
	}

	public int getCurrentTagIndex() {
		return mCurrentTagIndex;
	}

	public void setCurrentTagIndex(int currentTagIndex) {
		// Restyles without calling the tag click listener.
		this.mCurrentTagIndex = currentTagIndex;
		update();
	}

	public int getTagWidth() {
		return mTagWidth;
	}
}
