/*
 * Shows one article in a WebView and lets the user collect it locally or share it. onCreate reads
 * intent extras, with missing ones as "", builds a fallback CollectionInfo and loads the URL. When
 * the page's getInfo call reports its own CollectionInfo through mHandler, it replaces the
 * fallback, keeping intent values wherever the page left blanks. The page's js handlers read
 * static fields on their classes, so setHandlerFields reruns on every onResume and after page info
 * arrives, and onDestroy clears the handlers only if they still point here.
 */
package com.evtanix.stocknews;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.evtanix.android.webviewjsinterface.WebviewJavaScriptBridge;
import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.db.DBOperator;
import com.evtanix.stocknews.entity.CollectionInfo;
import com.evtanix.stocknews.share.ShareDialog;
import com.evtanix.stocknews.share.ShareInfo;
import com.evtanix.stocknews.tools.HttpUtil;
import com.evtanix.stocknews.tools.SPConfig;
import com.evtanix.stocknews.view.CommonTitle;
import com.evtanix.stocknews.webjs.EventJumpToRelation;
import com.evtanix.stocknews.webjs.EventUpDownAndScroll;
import com.evtanix.stocknews.webjs.GetInfo;
import com.evtanix.stocknews.webjs.JumpToColumnDetail;
import com.evtanix.stocknews.webjs.JumpToHexinApp;
import com.evtanix.stocknews.webjs.ShowBrowser;

/**
 * 资讯详情：用带js桥的webview显示文章，可收藏/取消收藏、分享。
 * 页面的getInfo给出收藏和分享信息；没有时用intent里的数据。
 * ColumnDetailsActivity以REQ_CODE启动本页，返回时它自己从本地表重读订阅状态，不需要结果。
 */
public class NewsDetailActivity extends WebViewActivity implements View.OnClickListener {

    private CommonTitle cTitle;
    private WebView mWebView;
    private View mProgressBar;
    private TextView tvCollect;
    private DBOperator operator;
    private Handler mHandler;

    /** 收藏和分享用的文章信息 */
    private CollectionInfo mInfo;
    /**
     * These start non-null because they come from extra().
     */
    private String mSeq, mTitle, mCtime, mColumnName, mListId, mPic, mColumnImgUrl;
    /** 统计用：栏目文章为seqclass，其余为seq */
    private String zxtype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        operator = new DBOperator(this);
        Intent intent = getIntent();
        String newsUrl = extra("newsUrl");
        mSeq = extra("seq");
        mTitle = extra("title");
        mCtime = extra("ctime");
        mColumnName = extra("column_name");
        mListId = extra("listid");
        mPic = extra("pic");
        mColumnImgUrl = extra("columnImgUrl");
        // Example: with no listid extra, mListId is "" and zxtype becomes "seq".
        zxtype = mListId.length() == 0 ? "seq" : "seqclass";

        mInfo = new CollectionInfo();
        mInfo.setSeq(mSeq);
        mInfo.setTitle(mTitle);
        mInfo.setUrl(newsUrl);
        // Uses ctime when present, otherwise createTime.
        mInfo.setTime(or(mCtime, extra("createTime")));
        mInfo.setColumnName(mColumnName);
        mInfo.setListId(mListId);
        mInfo.setShare_weixin_title(extra("share_weixin_title"));
        mInfo.setShare_weixin_url(extra("share_weixin_url"));
        mInfo.setShare_qq_title(extra("share_qq_title"));
        mInfo.setShare_qq_url(extra("share_qq_url"));
        mInfo.setShare_sina_title(extra("share_sina_title"));
        mInfo.setShare_sina_url(extra("share_sina_url"));

        // 评论交给页面：GetInfo读出后清空
        if (intent.getStringExtra("comment") != null) {
            // Passed to the page through preferences rather than the URL.
            SPConfig.saveStringSPValue(this, "hexin_preference", "comment", intent.getStringExtra("comment"));
        }
        // Skipped when the intent has no seq.
        if (mSeq.length() > 0) {
            operator.readJrtjNews(mSeq);
        }

        // Created in onCreate, so it binds to the main looper and handleMessage runs on the UI
        // thread.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == GetInfo.COLLECTIONINFO_GET_FINISHED) {
                    // GetInfo leaves its result in a static field and only signals here.
                    onInfoFromPage(GetInfo.collectionInfo);
                } else if (msg.what == ShowBrowser.JUMP_TO_STOCK_WEB) {
                    Intent browser = new Intent(NewsDetailActivity.this, BrowserActivity.class);
                    browser.putExtra("url", (String) msg.obj);
                    startActivity(browser);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.cataleptic);
                }
            }
        };
        initView();
        // Set before loading so it holds even before the first onPageStarted.
        ownPage = isOwnPage(newsUrl);
        mWebView.loadUrl(newsUrl);
    }

    private void initView() {
        cTitle = (CommonTitle) findViewById(R.id.ct_news_detail);
        cTitle.setVisibilities(View.VISIBLE, View.VISIBLE, View.VISIBLE);
        // The column name is used as the title when present, otherwise the default detail title.
        cTitle.setTitleText(mColumnName.length() > 0 ? mColumnName : getString(R.string.news_detail_title));
        cTitle.setRightIcon(true);
        cTitle.setTitleClickListener(new CommonTitle.CommonTitleClickListener() {
            @Override
            public void onLeftBtnClick() {
                finish();
            }

            @Override
            public void onMiddleBtnClick() {
            }

            @Override
            public void onRightBtnClick() {
                share();
            }
        });
        tvCollect = (TextView) findViewById(R.id.tv_news_detail_collect);
        tvCollect.setOnClickListener(this);
        // Needs operator and mSeq, which onCreate sets before calling initView.
        updateCollectView();
        mProgressBar = findViewById(R.id.pb_news_detail);

        mWebView = (WebView) findViewById(R.id.wv_news_detail);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mProgressBar.setVisibility(View.VISIBLE);
                // Recomputed on every navigation, so the bridge is told about page loads only for
                // pages isOwnPage accepts, not for external links.
                ownPage = isOwnPage(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.GONE);
                if (ownPage) {
                    WebviewJavaScriptBridge.getInstance().onWebviewShow(view);
                    WebviewJavaScriptBridge.getInstance().onWebviewPageLoadFinish();
                }
            }
        });
        addOwnPageBridge(mWebView);
    }

    /** 页面getInfo给的信息为准，空的项用intent里的补上 */
    private void onInfoFromPage(CollectionInfo info) {
        if (info == null) {
            return;
        }
        // The intent's seq wins here, unlike title, url and time where the page wins. Example:
        // intent "123" and page "456" keep "123"; an empty intent seq takes "456".
        info.setSeq(or(mSeq, info.getSeq()));
        info.setTitle(or(info.getTitle(), mInfo.getTitle()));
        info.setUrl(or(info.getUrl(), mInfo.getUrl()));
        info.setTime(or(info.getTime(), mInfo.getTime()));
        // Column name and list id always come from the intent.
        info.setColumnName(mColumnName);
        info.setListId(mListId);
        mInfo = info;
        mSeq = info.getSeq();
        // The seq may have changed, so handler fields are re-pointed and the collect button is
        // redrawn.
        setHandlerFields();
        updateCollectView();
    }

    /** 各js接口的静态字段指向当前文章（从别的文章页返回时重设） */
    private void setHandlerFields() {
        GetInfo.handler = mHandler;
        ShowBrowser.handler = mHandler;
        EventJumpToRelation.seq = mSeq;
        EventJumpToRelation.zxtype = zxtype;
        EventUpDownAndScroll.seq = mSeq;
        EventUpDownAndScroll.zxtype = zxtype;
        EventUpDownAndScroll.title = mTitle;
        JumpToColumnDetail.columnName = mColumnName;
        JumpToColumnDetail.seq = mSeq;
        JumpToColumnDetail.ctime = mCtime;
        JumpToHexinApp.seq = mSeq;
        JumpToHexinApp.ctime = mCtime;
        // An empty list id is passed on as null.
        JumpToHexinApp.listId = mListId.length() == 0 ? null : mListId;
    }

    private void updateCollectView() {
        // An article without a seq cannot be collected, so the button is hidden.
        if (mSeq.length() == 0) {
            tvCollect.setVisibility(View.GONE);
            return;
        }
        tvCollect.setVisibility(View.VISIBLE);
        tvCollect.setText(operator.isExistInCollect(mSeq) ? R.string.news_detail_uncollect
                : R.string.news_detail_collect);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_news_detail_collect) {
            // The database decides the toggle direction, not the button text.
            if (operator.isExistInCollect(mSeq)) {
                operator.deleteCollect(mSeq);
                Toast.makeText(this, R.string.news_detail_uncollected, Toast.LENGTH_SHORT).show();
            } else {
                // Stores mInfo, which is the page's info once it has arrived, otherwise the intent
                // fallback.
                operator.addToCollect(mInfo);
                Toast.makeText(this, R.string.news_detail_collected, Toast.LENGTH_SHORT).show();
            }
            updateCollectView();
        }
    }

    private void share() {
        if (!HttpUtil.isNetworkConnected(this)) {
            Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
            return;
        }
        String url = mInfo.getUrl();
        // getShare_sina_url, or the article URL, fills two ShareInfo arguments.
        String sinaUrl = or(mInfo.getShare_sina_url(), url);
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.setShareInfo(new ShareInfo(getString(R.string.app_name),
                or(mInfo.getShare_weixin_title(), mInfo.getTitle()),
                or(mInfo.getShare_weixin_url(), url), or(mInfo.getShare_qq_url(), url), sinaUrl, sinaUrl,
                or(mInfo.getFirstImgUrl(), or(mPic, or(mColumnImgUrl, getString(R.string.icon_url))))));
        shareDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the stored fromBack value to 0 each time this page becomes visible.
        SPConfig.saveIntSPValue(this, "hexin_preference", "fromBack", 0);
        // Reapplied on resume because another detail page may have overwritten these shared static
        // fields.
        setHandlerFields();
    }

    @Override
    protected void onDestroy() {
        // Cleared only if still ours, because a newer detail page may already have replaced them
        // and clearing would cut off its callbacks.
        if (GetInfo.handler == mHandler) {
            GetInfo.handler = null;
        }
        if (ShowBrowser.handler == mHandler) {
            ShowBrowser.handler = null;
        }
        cTitle.onDestroy();
        super.onDestroy();
    }

    @Override
    public void notifyThemeChanged() {
        // Reapplies theme colours to the background, WebView and collect button.
        initResource();
    }

    @Override
    public void initResource() {
        int globalColor = ThemeManager.getColor(this, R.color.gloabl_bg);
        findViewById(R.id.bg_activity_news_detail).setBackgroundColor(globalColor);
        mWebView.setBackgroundColor(globalColor);
        tvCollect.setBackgroundColor(ThemeManager.getColor(this, R.color.bg_color_top));
        tvCollect.setTextColor(ThemeManager.getColor(this, R.color.common_title_text_color));
    }

    private String extra(String name) {
        String value = getIntent().getStringExtra(name);
        // Never null: a missing extra becomes "".
        return value == null ? "" : value;
    }

    private static String or(String value, String fallback) {
        // Example: or("", "b") gives "b", or(null, "b") gives "b", and or("a", "b") gives "a".
        return value == null || value.length() == 0 ? fallback : value;
    }
}
