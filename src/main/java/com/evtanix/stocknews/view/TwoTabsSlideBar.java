/*
 * Two fixed tabs from the slidebar layout, indexes 0 and 1, where exactly one is shown as
 * selected. Any change of selection, by click, by setCurrentIndex or by a theme change, runs
 * updateThemeRes to pick selected or normal colors and backgrounds for each tab, then
 * updateWidgets to apply them. A click on the other tab moves the selection and then notifies the
 * OnTabClickListener. The bar registers with ThemeManager when built from attributes; the owner
 * calls onDestroy to unregister.
 */
package com.evtanix.stocknews.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.stocknews.R;
import com.evtanix.stocknews.common.theme.OnThemeChangeListener;
import com.evtanix.stocknews.common.theme.ThemeManager;

/**
* @ClassName: TwoTabsSlideBar
* @Description: 直接放在View层中的两个Tab
 *
 */
public class TwoTabsSlideBar extends LinearLayout implements OnThemeChangeListener,View.OnClickListener {

	/**
	 * Tab indexes passed to setCurrentIndex and to the click listener.
	 */
	public static final int INDEX_JRTJ = 0;
	public static final int INDEX_7X24 = 1;
	public static final int INDEX_INVALID = -1; 
	/**
	 * Marks a style field that no theme lookup has filled yet.
	 */
	public static final int INVALID_RES_ID = 0; 
	
	/**
	 * Starts on the left tab, so the first styling shows it selected.
	 */
	private int currentIndex = INDEX_JRTJ; //初始Tab  
	private LinearLayout llJrtj;
	private LinearLayout ll7x24;
	private TextView tvJRTJ;
	private TextView tv7x24h; 
	private Context context;
	private OnTabClickListener mOnTabClickListener; 
	
	/*以下是样式资源变量*/
	private int textColor_JRTJ = INVALID_RES_ID; 
	private int textColor_7X24 = INVALID_RES_ID;
	private int backgroundRes_JRTJ = INVALID_RES_ID;
	private int backgroundRes_7X24 = INVALID_RES_ID;
	
	/**
	 * Inflates no views and registers no theme listener; only the attribute constructor builds the
	 * tabs.
	 */
	public TwoTabsSlideBar(Context context) {
		super(context);
	}
	
	/**
	 * Views must exist before styles are applied, and styles are loaded before they are set.
	 */
	public TwoTabsSlideBar(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		initViews();
		updateThemeRes();
		updateWidgets();
		ThemeManager.addThemeChangeListener(this);
	}
	
	@Override
	public void notifyThemeChanged() {
		updateThemeRes();
		updateWidgets();
	}
	
	/**
	 * 初始化Widgets,设置EvenListener
	 */
    public void initViews(){
    	LayoutInflater.from(context).inflate(R.layout.slidebar, this);
    	llJrtj = (LinearLayout) findViewById(R.id.ll_jrtj); 
		ll7x24 = (LinearLayout) findViewById(R.id.ll_7x24); 
		tvJRTJ = (TextView)findViewById(R.id.tv_jrtj);
		tv7x24h = (TextView)findViewById(R.id.tv_7x24hour);
		llJrtj.setOnClickListener(this);
		ll7x24.setOnClickListener(this);
    }
	
	
	/**
	 * 从ThemeManager中加载在当前主题下的样式资源  
	 */
	public void updateThemeRes(){
		// Example: with currentIndex 1 the left tab gets the normal color and top_tab_normal_left,
		// and the right tab gets the select color and top_tab_selected_right.
		textColor_JRTJ = ThemeManager.getColor(context, currentIndex == INDEX_JRTJ ? R.color.sy_tab_textcolor_select : R.color.sy_tab_textcolor_normal);
		textColor_7X24 = ThemeManager.getColor(context, currentIndex == INDEX_7X24 ? R.color.sy_tab_textcolor_select : R.color.sy_tab_textcolor_normal);
		backgroundRes_JRTJ = ThemeManager.getDrawableRes(context, currentIndex == INDEX_JRTJ ? R.drawable.top_tab_selected_left : R.drawable.top_tab_normal_left); 
		backgroundRes_7X24 = ThemeManager.getDrawableRes(context, currentIndex == INDEX_7X24 ? R.drawable.top_tab_selected_right: R.drawable.top_tab_normal_right); 
	}
	
	/**
	 * 根据当前Activity调用Manager加载的资源设置Widget样式
	 */
	public void updateWidgets(){
		
		// Nothing is applied until the theme lookups have run.
		if(isResIDValid()){
			tv7x24h.setTextColor(textColor_7X24);
			tv7x24h.setBackgroundResource(backgroundRes_7X24);
			tvJRTJ.setTextColor(textColor_JRTJ);
			tvJRTJ.setBackgroundResource(backgroundRes_JRTJ);
		}
	}
	/**
	 * 检查资源是否有效
	 * @return 资源是否有效的boolean值
	 */
	public boolean isResIDValid(){
		// Checks only the two text colors; the background ids are not tested.
		return textColor_JRTJ != INVALID_RES_ID && textColor_7X24 != INVALID_RES_ID;
	}
	
	public void setCurrentIndex(int currentIndex) {
		// Setting the already selected index does nothing, and no listener is called either way.
		if (this.currentIndex != currentIndex) {
		
			this.currentIndex = currentIndex;
			updateThemeRes();
			updateWidgets();
		}
	}
	
	public void setOnTabClickListener(OnTabClickListener listener) {
		this.mOnTabClickListener = listener;
	}
	
	@Override
	public void onClick(View v) {
		// Stays invalid for any view other than the two tab containers, so such clicks are
		// ignored.
		int indexTab = INDEX_INVALID;
		switch (v.getId()) {
		case R.id.ll_jrtj:
			indexTab = INDEX_JRTJ;
			break;
		case R.id.ll_7x24:
			indexTab = INDEX_7X24;
		default:
			break;
		}
		
		// A click on the tab already selected is ignored, so the listener fires only when the
		// selection changes.
		if(indexTab != INDEX_INVALID && indexTab != currentIndex){
			this.currentIndex = indexTab;
			updateThemeRes();
			updateWidgets();
			if(mOnTabClickListener != null){
				mOnTabClickListener.onTabClick(v, currentIndex);
			}
		}
	}
	
	/**
	 * Must be called by the owner to stop theme callbacks.
	 */
	public void onDestroy(){
		ThemeManager.removeThemeChangeListener(this);
	}
	

	public int getCurrentIndex() {
		return currentIndex;
	}

	public interface OnTabClickListener {
		/**
		 * indexTab is INDEX_JRTJ or INDEX_7X24.
		 */
		public void onTabClick(View v, int indexTab);
	}
}
