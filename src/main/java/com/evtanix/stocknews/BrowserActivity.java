/*
 * Shows an external web page in a Browser view with JavaScript on; the title and address come from
 * the launching Intent's "name" and "url" extras. Page events block images while loading, hand
 * .apk links to other apps, show an error hint on failure and hide the progress bar early. For
 * pages that isOwnPage accepts, it reports load completion to WebviewJavaScriptBridge, and it
 * keeps the bridge informed as the window attaches and detaches. Leaving walks back through the
 * web history before the activity closes.
 */
package com.evtanix.stocknews;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.webviewjsinterface.WebviewJavaScriptBridge;
import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.slide.view.Browser;
import com.evtanix.stocknews.tools.SPConfig;
import com.evtanix.stocknews.tools.StatisticalUtil;
import com.wbtech.ums.UmsAgent;

/** 浏览器界面，可浏览外链网页 */
public class BrowserActivity extends WebViewActivity implements View.OnClickListener{
    private static final String TAG = "BroswerActivity";
    /** 浏览器控件 */
    private Browser broswer = null;
    /** 标题 */
    private TextView title = null;
    private ProgressBar mProgressBar = null;
    private RelativeLayout rlHint = null;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broswer);
        broswer = (Browser)findViewById(R.id.broswer);
        title = (TextView)findViewById(R.id.tvTitle);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        rlHint = (RelativeLayout) findViewById(R.id.rlHint);
        findViewById(R.id.title_container_left).setOnClickListener(this);
        Intent intent = getIntent();

        if (intent != null) {
            String name = intent.getStringExtra("name");
            if (name != null) {
                title.setText(name);
            }
            String url = intent.getStringExtra("url");
            // An empty or missing url leaves the view blank, because nothing is loaded.
            if (url != null && (!"".equals(url))) {
            	broswer.loadUrl(url);
            }
        }

        broswer.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the address itself; this is the
                // result for null URLs and for those without "http" in them.
                boolean result = true;
                if (url != null && (url.contains("http") || url.contains("https"))) {
                    // Package downloads go to whichever app handles ACTION_VIEW for the URL
                    // instead of loading in the page.
                    if (url != null && url.endsWith(".apk")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        view.getContext().startActivity(intent);
                    } else {
                        // The default WebViewClient returns false here, so ordinary web links load
                        // inside this view.
                        result = super.shouldOverrideUrlLoading(view, url);
                    }
                }
                return result;
            };

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Images stay blocked until onPageFinished, so the text of the page appears first.
                broswer.getSettings().setBlockNetworkImage(true);//加载时界面不加载图片
                super.onPageStarted(view, url, favicon);
                // ownPage and isOwnPage come from WebViewActivity; the flag recorded at page start
                // decides in onPageFinished whether the bridge is told the page finished.
                ownPage = isOwnPage(url);
            };

            public void onPageFinished(WebView view, String url) {
                broswer.getSettings().setBlockNetworkImage(false);//加载完成界面加载图片
                super.onPageFinished(view, url);
                if (ownPage) {
                    WebviewJavaScriptBridge.getInstance().onWebviewPageLoadFinish();
                }
            };

            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            };

            public void onReceivedError(WebView view, int errorCode,String description,String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On a load error the page and the progress bar are hidden and the hint layout
                // takes their place; nothing here hides the hint again.
                rlHint.setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
            };
        });
        broswer.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is hidden at 80 percent rather than 100, so the end of the load shows no
                // progress.
                if (newProgress >= 80) {
                	mProgressBar.setVisibility(View.GONE);
                }
            };
        });
        broswer.getSettings().setJavaScriptEnabled(true);//支持javascript
        //注册java和javascript交互桥接类
        addOwnPageBridge(broswer);
        WebviewJavaScriptBridge.getInstance().onWebviewShow(broswer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmsAgent.onResume(this);
        // Resets the "fromBack" int in the "hexin_preference" store to 0 on every resume, then
        // records a page-show event.
        SPConfig.saveIntSPValue(this, "hexin_preference", "fromBack", 0);
        StatisticalUtil.saveUserAct2Razor(this, "details_web.show", null, null, "0", null, null, null, 
        		null, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmsAgent.onPause(this, "BroswerActivity");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers the Browser with the bridge again, as onCreate already did, so the bridge
        // holds it whenever the window comes back.
        WebviewJavaScriptBridge.getInstance().onWebviewShow(broswer);
    }
    
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        WebviewJavaScriptBridge.getInstance().onWebviewPageRemove();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.title_container_left:
            finish();
            break;
        }
    }

    @Override
    public void finish() {
        // The top-bar back control and any other finish call go back one page while web history
        // exists, so the activity closes only from the first page.
        if (broswer.canGoBack()) {
        	broswer.goBack();
        } else {
            super.finish();
        }
    }

    @Override
    public void notifyThemeChanged() {
        initResource();
    }

    @Override
    public void initResource() {
        // Colours come from ThemeManager, so the top bar, backgrounds, title and back icon follow
        // the current theme; notifyThemeChanged reruns this.
        int topBarColor = ThemeManager.getColor(this, R.color.bg_color_top);
        findViewById(R.id.rlTopBar).setBackgroundColor(topBarColor);

        int globalColor = ThemeManager.getColor(this, R.color.gloabl_bg);
        findViewById(R.id.bg_activity_broswer).setBackgroundColor(globalColor);
        broswer.setBackgroundColor(globalColor);
        int titleTextColor = ThemeManager.getColor(this, R.color.page_title_text_color);
        ((TextView) findViewById(R.id.tvTitle)).setTextColor(titleTextColor);
        
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setImageResource(ThemeManager.getDrawableRes(getBaseContext(), R.drawable.icon_goback_white));
    }
    
}
