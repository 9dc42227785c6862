/*
 * Builds a three-part title bar (left back image, middle title, right text or icon) by inflating a
 * layout into itself, and forwards clicks on each part to one CommonTitleClickListener. Colours
 * and images are kept as resource ids in fields and only resolved through ThemeManager inside
 * initsRes. Each setter stores its id and then calls initsRes, and a theme change or onResume
 * repaints everything the same way. Each constructor registers the view with ThemeManager, so
 * onDestroy has to be called to drop that registration.
 */
package com.evtanix.stocknews.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.stocknews.R;
import com.evtanix.stocknews.common.theme.OnThemeChangeListener;
import com.evtanix.stocknews.common.theme.ThemeManager;

public class CommonTitle extends RelativeLayout implements View.OnClickListener,
		OnThemeChangeListener {

	public static final int TITLE_LEFT = 0;
	public static final int TITLE_MIDDLE = 1;
	public static final int TITLE_RIGHT = 2;
	
	public static final int ADDVIEW_TYPE_TEXT = 0;
	public static final int ADDVIEW_TYPE_IMG = 1;

	Context mContext;
	RelativeLayout rlTitleContainer;
	LinearLayout llContainerLeft;
	LinearLayout llContainerMiddle;
	RelativeLayout rlContainerRight;
	TextView tvTitle;
	TextView tvRight;
	ImageView ivBack;
	ImageView ivRight;


	/**
	 * Null until setTitleClickListener is called; while null, clicks on the three containers are
	 * ignored.
	 */
	CommonTitleClickListener titleClickListener = null;

	/**
	 * These hold resource ids, not resolved values: each is looked up through ThemeManager
	 * whenever initsRes runs rather than applied directly.
	 */
	int leftImgRes = R.drawable.icon_goback;
	int rightImgRes = R.drawable.icon_share;
	int bgColorRes = R.color.bg_color_top;
	int titleTextColor = R.color.common_title_text_color;
	int bgTvRightRes = R.drawable.bg_my_sub;
	/** A background image set by the caller; while it is non-zero it takes the place of the colour. */
	int bgImgRes = 0;

	public CommonTitle(Context context) {
		super(context);
		mContext = context;
		// Widgets must exist before initsRes, which writes to them; all three constructors keep
		// this order.
		initWidgets();
		// 加载默认的背景和资源图片
		initsRes();

		// 注册主题切换的监听
		ThemeManager.addThemeChangeListener(this);
	}

	public CommonTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initWidgets();
		// 加载默认的背景和资源图片
		initsRes();

		// 注册主题切换的监听
		ThemeManager.addThemeChangeListener(this);
	}

	public CommonTitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initWidgets();
		// 加载默认的背景和资源图片
		initsRes();

		// 注册主题切换的监听
		ThemeManager.addThemeChangeListener(this);
	}

	/**
	 * 初始化widget
	 */
	public void initWidgets() {
		// Inflating with this as root attaches the layout's views as children, so the findViewById
		// calls below search inside this title.
		LayoutInflater.from(mContext).inflate(R.layout.title_com_layout, this);
		rlTitleContainer = (RelativeLayout) this
				.findViewById(R.id.rl_title_container);
		llContainerLeft = (LinearLayout) this
				.findViewById(R.id.title_container_left);
		llContainerMiddle = (LinearLayout) this
				.findViewById(R.id.title_container_middle);
		rlContainerRight = (RelativeLayout) this
				.findViewById(R.id.title_container_right);
		// Listeners sit on the containers, not on the inner text and image views, so onClick
		// switches on the container ids.
		llContainerLeft.setOnClickListener(this);
		llContainerMiddle.setOnClickListener(this);
		rlContainerRight.setOnClickListener(this);
		tvTitle = (TextView) this.findViewById(R.id.tv_title);
		tvRight = (TextView) this.findViewById(R.id.tv_right);
		ivRight = (ImageView) this.findViewById(R.id.iv_right);
		ivBack = (ImageView) this.findViewById(R.id.iv_back);
	}

	/**
	 * 将资源图片设置到控件上面，主题变化的时候需要调用该方法
	 */
	public void initsRes() {
		// 美化图片和背景

		int titleBgColor = ThemeManager.getColor(mContext, bgColorRes);
		int textColor = ThemeManager.getColor(mContext, titleTextColor);
		int tvRightBg = ThemeManager.getDrawableRes(mContext, bgTvRightRes);
		int ivLeftRes = ThemeManager.getDrawableRes(mContext, leftImgRes);
		int ivRightRes = ThemeManager.getDrawableRes(mContext, rightImgRes);

		// A non-zero background image wins over the colour and is applied as given, without a
		// ThemeManager lookup; setBackGroundColor resets it to zero to bring the colour back.
		if (bgImgRes != 0) {
			rlTitleContainer.setBackgroundResource(bgImgRes);
		} else {
			rlTitleContainer.setBackgroundColor(titleBgColor);
		}
		tvTitle.setTextColor(textColor);
		tvRight.setTextColor(textColor);
		tvRight.setBackgroundResource(tvRightBg);

		ivBack.setImageResource(ivLeftRes);
		ivRight.setImageResource(ivRightRes);
	}

	@Override
	public void onClick(View v) {
		if (titleClickListener != null) {
			// Only the three container ids can reach here, since they are the only views given
			// this listener.
			switch (v.getId()) {
			case R.id.title_container_left:
				titleClickListener.onLeftBtnClick();
				break;
			case R.id.title_container_middle:
				titleClickListener.onMiddleBtnClick();
				break;
			case R.id.title_container_right:
				titleClickListener.onRightBtnClick();
				break;
			default:
				break;
			}
		}
	}

	public void setTitleClickListener(CommonTitleClickListener titleClickListener) {
		this.titleClickListener = titleClickListener;
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 *            标题
	 */
	public void setTitleText(String title) {
		tvTitle.setText(title);
	}

	/**
	 * 设置右边按钮的文本
	 * 
	 * @param right
	 *            文本
	 */
	public void setRightText(String right) {
		tvRight.setText(right);
	}

	/**
	 * 
	 * 设置右边按钮的文本还是显示图片
	 * 
	 * @param isIcon
	 *            true: 显示图片 false: 显示文本
	 */
	public void setRightIcon(boolean isIcon) {
		// Exactly one of the right text and the right icon is shown; GONE also frees the hidden
		// one's space inside the right container.
		if (isIcon) {
			tvRight.setVisibility(View.GONE);
			ivRight.setVisibility(View.VISIBLE);
		} else {
			tvRight.setVisibility(View.VISIBLE);
			ivRight.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置标题栏左右两个按钮图片的资源id
	 * 
	 * @param leftRes
	 * @param rightRes
	 */
	public void setImgResource(int leftRes, int rightRes) {
		// Both ids are stored before initsRes runs, so the two single-side setters below pass the
		// current value of the other side through unchanged.
		this.leftImgRes = leftRes;
		this.rightImgRes = rightRes;
		initsRes();
	}
	
	/**
	 * 重新设置左边的图标
	 * @param leftRes
	 */
	public void setLeftImgResource(int leftRes){
	    setImgResource(leftRes, rightImgRes);
	}
	
	/**
	 * 重新设置右边的图标
	 * @param rightRes
	 */
	public void setRightImgResource(int rightRes){
	    setImgResource(leftImgRes , rightRes);
	}

	public interface CommonTitleClickListener {
		public void onLeftBtnClick();

		public void onMiddleBtnClick();

		public void onRightBtnClick();
	}

	/**
	 * 
	 * 设置各个容器的可见性
	 * 
	 * @param leftVisible
	 *            左边容器的可见性
	 * @param middleVisible
	 *            中间容器的可见性
	 * @param rightVisible
	 *            右边容器的可见性
	 */
	public void setVisibilities(int leftVisible, int middleVisible,int rightVisible) {
		// Arguments are View visibility constants such as View.VISIBLE or View.GONE, passed
		// straight to setVisibility.
		llContainerLeft.setVisibility(leftVisible);
		llContainerMiddle.setVisibility(middleVisible);
		rlContainerRight.setVisibility(rightVisible);
	}

	/**
	 * 
	 * 设置左按钮的可见性
	 * 
	 * @param visible
	 *            左按钮的可见性
	 */
	public void setLeftVisible(int visible) {
		llContainerLeft.setVisibility(visible);
	}

	/**
	 * 
	 * 设置中间按钮的可见性
	 * 
	 * @param visible
	 *            中间按钮的可见性
	 */
	public void setMiddleVisible(int visible) {
		llContainerMiddle.setVisibility(visible);
	}

	/**
	 * 
	 * 设置右按钮的可见性
	 * 
	 * @param visible
	 *            右按钮的可见性
	 */
	public void setRightVisible(int visible) {
		rlContainerRight.setVisibility(visible);
	}

	/**
	 * 
	 * 设置背景色
	 */
	public void setBackGroundColor(int colorId) {
		this.bgColorRes = colorId;
		// Clearing the image id is needed because initsRes prefers any non-zero bgImgRes over the
		// colour.
		this.bgImgRes = 0;
		initsRes();
	}

	/**
	 * 
	 * 设置背景图片
	 */
	public void setBackGroundRes(int resId) {
		// Passing 0 here falls back to the current background colour on this initsRes.
		this.bgImgRes = resId;
		initsRes();
	}

	/**
	 * 
	 * 设置title字体颜色
	 * 
	 * @param colorId
	 */
	public void setTitleTextColor(int colorId) {
		this.titleTextColor = colorId;
		initsRes();
	}

	/**
	 * 
	 * 设置title右侧小文字的背景图片
	 * 
	 * @param bgTvRightRes
	 */
	public void setBgTvRightRes(int bgTvRightRes) {
		this.bgTvRightRes = bgTvRightRes;
		initsRes();
	}

	// ===========================================================================
	// 回调方法，主题变化及其销毁时调用
	// ===========================================================================

	/**
	 * 修改皮肤
	 */
	@Override
	public void notifyThemeChanged() {
		initsRes();
	}

	/**
	 * Must be called when the owner is torn down, because the constructor registered this view
	 * with ThemeManager and nothing else here removes it.
	 */
	public void onDestroy() {
		// 注销主题切换的监听
		ThemeManager.removeThemeChangeListener(this);
	}

	// 重新加载资源
	public void onResume() {
		// Repaints with the current theme, the same work notifyThemeChanged does.
		initsRes();
	}

}
