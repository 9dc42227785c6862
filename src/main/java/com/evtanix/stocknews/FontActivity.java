/*
 * Lets the user pick one of three font sizes, big, normal or small, with three check boxes that
 * act as a radio group. The saved choice is read from the "hexin_preference" store into the static
 * FONT_SIZE, and init ticks the matching box. The shared check listener then unticks the other
 * boxes, updates FONT_SIZE, saves it back and sets RESULT_OK for the caller. Analytics counts are
 * sent for user picks but skipped for the first checked event. Themed colours and drawables are
 * reapplied on every resume and on theme change.
 */
package com.evtanix.stocknews;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.tools.SPConfig;
import com.evtanix.stocknews.tools.StatisticalUtil;
import com.umeng.analytics.MobclickAgent;
import com.wbtech.ums.UmsAgent;

/** 字体设置界面 */
public class FontActivity extends BaseActivity implements View.OnClickListener{
    
    private static final String TAG = "FontActivity";
    /** 字体配置 */
    public static String FONT_SIZE = "normal";
    public static final String KEY_FONT_SIZE = "font_size";
    /** 字体大选项 */
    private CheckBox cbBig = null;
    /** 字体正常选项 */
    private CheckBox cbNormal = null;
    /** 字体小选项 */
    private CheckBox cbSmall = null;
    /** 复选框选中监听 */
    private FontOnCheckedChangeListener fontOnCheckedChangeListener = null;
    /** 用于判定是否是第一次初始化字体设置 */
    private boolean isInitFontSet = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font);
        FONT_SIZE = SPConfig.getStringSPValue(this, "hexin_preference", KEY_FONT_SIZE, "normal");
        fontOnCheckedChangeListener = new FontOnCheckedChangeListener();
        cbBig = (CheckBox)findViewById(R.id.cbBig);
        cbNormal = (CheckBox)findViewById(R.id.cbNormal);
        cbSmall = (CheckBox)findViewById(R.id.cbSmall);
        cbBig.setOnCheckedChangeListener(fontOnCheckedChangeListener);
        cbNormal.setOnCheckedChangeListener(fontOnCheckedChangeListener);
        cbSmall.setOnCheckedChangeListener(fontOnCheckedChangeListener);
        // Runs after the listeners are attached, so ticking the saved size passes through the
        // listener, which consumes isInitFontSet and sets the result.
        init();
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
        UmsAgent.onPause(this, "FontActivity");
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void notifyThemeChanged() {
        initResource();
    }

    @Override
    public void initResource() {
        initAndSetRes();
    }

    private void initAndSetRes() {
        int topbarRes = ThemeManager.getDrawableRes(this, R.drawable.bg_topbar);
        findViewById(R.id.rlTopBar).setBackgroundResource(topbarRes);
        
        int globalColor = ThemeManager.getColor(this, R.color.gloabl_bg);
        findViewById(R.id.bg_activity_font).setBackgroundColor(globalColor);
        
        int titleTextColor = ThemeManager.getColor(this, R.color.page_title_text_color);
        ((TextView) findViewById(R.id.title)).setTextColor(titleTextColor);
        
        View backBtn = findViewById(R.id.bBack);
        backBtn.setBackgroundResource(ThemeManager.getDrawableRes(getBaseContext(), R.drawable.btn_back));
        // The click listener is attached here rather than in onCreate, so it is set again on every
        // resume along with the themed background.
        backBtn.setOnClickListener(this);
        
        int textColor = ThemeManager.getColor(getBaseContext(), R.color.text_black_color);
        ((TextView) findViewById(R.id.tvBig)).setTextColor(textColor);
        ((TextView) findViewById(R.id.tvNormal)).setTextColor(textColor);
        ((TextView) findViewById(R.id.tvSmall)).setTextColor(textColor);
        
        int divideRes = ThemeManager.getDrawableRes(getBaseContext(), R.drawable.divider1);
        findViewById(R.id.ivDivider1).setBackgroundResource(divideRes);
        findViewById(R.id.ivDivider2).setBackgroundResource(divideRes);
        findViewById(R.id.ivDivider3).setBackgroundResource(divideRes);
    }

    public void init() {
        // Any stored value other than the three known sizes leaves every box as the layout set it.
        if(FONT_SIZE.equals("big")){
            cbBig.setChecked(true);
            cbNormal.setChecked(false);
            cbSmall.setChecked(false);
        }else if(FONT_SIZE.equals("normal")){
            cbBig.setChecked(false);
            cbNormal.setChecked(true);
            cbSmall.setChecked(false);
        }else if(FONT_SIZE.equals("small")){
            cbBig.setChecked(false);
            cbNormal.setChecked(false);
            cbSmall.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.bBack:
            finish();
            break;
        }
    }
    
    /** 复选框选中监听 */
    class FontOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecking is ignored. Those calls come from the lines below clearing the other two
            // boxes, so each user tap causes one checked event plus up to two ignored ones.
            if(isChecked){
                if(buttonView==cbBig){
                    cbNormal.setChecked(false);
                    cbSmall.setChecked(false);
                    FONT_SIZE="big";
                    if (isInitFontSet) {
                        isInitFontSet = false;
                    } else {
                        StatisticalUtil.saveCountToServer(FontActivity.this, "gsrd_zwzhb");
                        MobclickAgent.onEvent(FontActivity.this, "gsrd_zwzhb");
                    }
                }else if(buttonView==cbNormal){
                    cbBig.setChecked(false);
                    cbSmall.setChecked(false);
                    FONT_SIZE="normal";
                    // Example: when the screen opens with "normal" saved, init ticks cbNormal and
                    // this branch clears the flag; a later tap on cbBig then sends the gsrd_zwzhb
                    // count.
                    if (isInitFontSet) {
                        isInitFontSet = false;
                    } else {
                        StatisticalUtil.saveCountToServer(FontActivity.this, "gsrd_zwzhm");
                        MobclickAgent.onEvent(FontActivity.this, "gsrd_zwzhm");
                    }
                }else if(buttonView==cbSmall){
                    cbBig.setChecked(false);
                    cbNormal.setChecked(false);
                    FONT_SIZE="small";
                    if (isInitFontSet) {
                        isInitFontSet = false;
                    } else {
                        StatisticalUtil.saveCountToServer(FontActivity.this, "gsrd_zwzhs");
                        MobclickAgent.onEvent(FontActivity.this, "gsrd_zwzhs");
                    }
                }
                // Saved, with RESULT_OK set, on every checked event, including the one from init,
                // so the caller gets RESULT_OK even when the user changes nothing.
                SPConfig.saveStringSPValue(FontActivity.this, "hexin_preference",KEY_FONT_SIZE, FONT_SIZE);
                setResult(RESULT_OK);
            }
        }
    }

}
