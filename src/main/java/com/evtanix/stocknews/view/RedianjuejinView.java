/*
 * Shows a pull-to-refresh list of hot finance news, first filled from the local database and then
 * refreshed from the server. A pull-down runs RequestHotNewTask. It fetches the first page from
 * newsUrl, merges the items into the database to count how many are new, copies read flags over
 * from the list on screen, and replaces the adapter contents. A pull-up runs LoadMoreTask, which
 * follows the nextUrl cursor that each successful response rewrites and appends what it gets.
 * newsUrl and userTypeUrl are set only by initUrl, which onResume calls, so refreshes depend on
 * onResume having run; onDestory writes up to 25 shown items back to the database on a worker
 * thread.
 */
package com.evtanix.stocknews.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evtanix.stocknews.NewsDetailActivity;
import com.evtanix.stocknews.R;
import com.evtanix.stocknews.adapter.JrtjNewsListAdapter;
import com.evtanix.stocknews.common.JSONParse;
import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.db.DBOperator;
import com.evtanix.stocknews.entity.JrtjNews;
import com.evtanix.stocknews.runtimemanager.RuntimeManager;
import com.evtanix.stocknews.tools.HttpUtil;
import com.evtanix.stocknews.tools.SPConfig;
import com.evtanix.stocknews.tools.StatisticalUtil;
import com.evtanix.stocknews.tools.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热点掘金
 */
public class RedianjuejinView extends NewsView
{
    /**
     * Only the three-argument constructor assigns these; the one-argument constructor leaves every
     * field at its initial value.
     */
    private Context mContext = null;
    private DBOperator operator = null;
    /**
     * nextUrl is the paging cursor, and the empty string means no further page. Both tasks
     * overwrite it from the response's nextPage key, so a pull-down resets paging to whatever the
     * new first page returns.
     */
    private String newsUrl = null;
    private String nextUrl = "";
	private String userTypeUrl = "";


    /**
     * Static, so it is shared by every instance; it guards building the adapter from the database
     * and replacing its data.
     */
    private static Object lock = new Object();

    private final static String testJRTJnewsUrl = "http://test.newsapp.example/mobile/info/mlbk/wapapi/hotfinance/Integration/101_C,xxm,two/1/4c845691618dcda9d6e66f645e399c92";

    /**
     * Response layout assumed by both tasks: errcode at the top level, and a result object holding
     * nextPage and pageItems.
     */
    private static final String RESULT = "result";
    private static final String NEXT_PAGE = "nextPage";
    private static final String ERRCODE = "errcode";
    private static final String PAGE_ITEMS = "pageItems";
    private static final String ERRMSG = "errmsg";

    /**
     * optInt returns 0 when errcode is absent, so a response without that key is also treated as
     * success.
     */
    private static final int RESP_SUC = 0; // 成功

    private PullToRefreshListView ptrListView = null;
    private JrtjNewsListAdapter jrtjListAdapter = null;

    private RelativeLayout mNoDataView = null;
    private ProgressBar progressBar1 = null;
    private TextView tvHint = null;
    private ImageView ivHint = null;
    private RelativeLayout rlUpdateHint = null;
    private TextView tvUpdateHint = null;

    private Button refreshButton = null;

    /**
     * Written in RequestHotNewTask's background step with the count from mergerToJrtj, then read
     * and reset to 0 in its onPostExecute.
     */
    private int addedNewsNum = 0;

    /**
     * Chooses how failures are shown: with no items, in the full-screen hint area with the refresh
     * button; with items already listed, as a toast.
     */
    private boolean hasData = false;

    private Handler handler = null;

    /**
     * Constant true passed to setRead whenever an item is marked as read.
     */
    private static final boolean isReaded = true;
    /**
     * Stored preference value passed to database queries, URL building and JSON parsing; it is
     * re-read on every initUrl.
     */
    private String answer = null;

    public RedianjuejinView(Context context)
    {
        super(context);
    }

    /**
     * Inflates the layout, wires the views and listeners, and loads cached items for the current
     * answer. fid is used only when an item is tapped, for the per-item count statistic.
     */
    public RedianjuejinView(Context context, String url, String fid)
    {
        super(context);
        this.mContext = context;
        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.view_redianjuejin, this);
        operator = new DBOperator(context);

        // Read here so the cached-list query further down uses the current value before onResume
        // calls initUrl.
        answer = SPConfig.getStringSPValueAnswer(mContext, "hexin_preference", "questions_answer");

        ThemeManager.addThemeChangeListener(this);
        mNoDataView = (RelativeLayout) this.findViewById(R.id.no_data);
        rlUpdateHint = (RelativeLayout) this.findViewById(R.id.rlUpdateHint);
        progressBar1 = (ProgressBar) this.findViewById(R.id.progressBar1);

        tvHint = (TextView) this.findViewById(R.id.tvHint);
        ivHint = (ImageView) this.findViewById(R.id.ivHint);

        tvHint.setTextColor(ThemeManager.getColor(context, R.color.general_text_default));
        tvUpdateHint = (TextView) this.findViewById(R.id.tvUpdateHint);
        refreshButton = (Button) this.findViewById(R.id.bRefresh);
        // Switching to PULL_FROM_START first makes setRefreshing run as a pull-down, so
        // onPullDownToRefresh starts RequestHotNewTask; the mode goes back to BOTH when that
        // refresh finishes or fails offline.
        refreshButton.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                ptrListView.setRefreshing();
                StatisticalUtil.saveUserAct2Razor(mContext, "tuijian.refresh", null, null,
                        "2", null, null, null, null, null);

            }
        });

        handler = new Handler();
        ptrListView = (PullToRefreshListView) findViewById(R.id.ptrlistView);

        // ListView配置
        ptrListView.getRefreshableView().setDivider(new ColorDrawable(Color.TRANSPARENT));
        ptrListView.getRefreshableView().setDividerHeight((int) mContext.getResources().getDimension(R.dimen.sy_jrtj_list_item_divider_height));
        ptrListView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);

        // BOTH lets a pull-down refresh the list and a pull-up load the next page.
        ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
        ptrListView.setShowIndicator(false);

        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            // 下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // 显示最后更新的时间
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // executeTask checks connectivity first; when offline it only shows a toast and
                // ends the refresh animation after 500 ms.
                executeTask(new RequestHotNewTask());

                // The statistic is tagged "0" when this refresh was triggered by the pending
                // isNeedRefresh flag from onResume, and "2" for a user's pull. Clearing the flag
                // means only that first refresh gets the "0" tag.
                String actionType = "2";
                if (isNeedRefresh)
                {
                    isNeedRefresh = false;
                    actionType = "0";
                }
                else
                {
                    actionType = "2";
                }

                StatisticalUtil.saveUserAct2Razor(mContext, "tuijian.refresh", null, null, actionType, null,
                        null, null, null, null);

            }

            // 上拉加载更多
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Unlike the pull-down, this path has no connectivity check; a network failure
                // shows up as result 0 and a refresh_failed toast.
                new LoadMoreTask().execute();
                StatisticalUtil.saveUserAct2Razor(mContext, "tuijian.load", null, null, "2",
                        null, null, null, null, null);
                // An empty cursor means the last response carried no nextPage, so the end-of-list
                // event is logged as well.
                if (nextUrl.equals(""))
                {
                    StatisticalUtil.saveUserAct2Razor(mContext, "tuijian.end", null, null, null, null, null, null, null, null);
                }
            }
        });

        // The adapter is built from the cached rows for the current answer; a non-empty cache sets
        // hasData and hides the no-data view.
        synchronized (lock) {
            jrtjListAdapter = new JrtjNewsListAdapter(context, operator.queryJrtjNews(answer));

        }
        if (jrtjListAdapter.getCount() > 0)
        {
            hasData = true;
            mNoDataView.setVisibility(View.GONE);
        }

        ptrListView.getRefreshableView().setAdapter(jrtjListAdapter);
        ptrListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
            {
                // 该位置是下拉刷新的位置

                int tmp_position = position - 1;

                JrtjNews jrtjNews = jrtjListAdapter.getItem(tmp_position);
                String type = jrtjNews.getType();
                // Only items whose type is "webview" open a detail page; a tap on any other type
                // does nothing.
                if (jrtjNews != null && type != null && type.equals("webview"))
                {
                    // Marked in memory, so updateReadState can carry the flag into the list that
                    // the next pull-down fetches.
                    jrtjNews.setRead(isReaded); // 更新阅读状态
                    Intent intent = new Intent();
                    // FLAG_ACTIVITY_NO_USER_ACTION keeps the current activity's onUserLeaveHint
                    // from being called for this launch.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.setClass(mContext, NewsDetailActivity.class);
                    intent.putExtra("newsUrl", jrtjNews.getUrl()); // h5 url地址

                    intent.putExtra("title", jrtjNews.getTitle()); // 文章标题
                    intent.putExtra("seq", jrtjNews.getSeq());
                    intent.putExtra("ctime", jrtjNews.getCtime());
                    intent.putExtra("column_name", jrtjNews.getColumn()); // 栏目
                    intent.putExtra("listid", jrtjNews.getListid());
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.cataleptic);

                    // The per-item count ("m_" plus seq) is sent only when a non-empty fid was
                    // passed to the constructor.
                    if (fid != null && !"".equals(fid))
                    {
                        StatisticalUtil.saveCountToServer(mContext, "m_" + jrtjNews.getSeq(), fid);
                    }

                    StatisticalUtil.everyNewsToServer(mContext, jrtjNews.getUrl());

                    // The logged position is the raw list position, header included, so the first
                    // item is logged as "1".
                    StatisticalUtil.saveUserAct2Razor(mContext, "tuijian.content", String.valueOf(position), null,
                            "1", "seqclass",
                            "seq_" + jrtjNews.getSeq(), jrtjNews.getTitle(), null,
                            jrtjNews.getCtime());
                }
            }

        });

        // Applies the theme-dependent hint colour and refresh-button background.
        initRes();
    }

    @Override
    public void onResume()
    {
        // Redraws the rows, for example to show items marked read while the detail page was open.
        if (jrtjListAdapter != null && jrtjListAdapter.getCount() > 0)
        {
            jrtjListAdapter.notifyDataSetChanged();
        }

        // Rebuilds the URLs on every resume so they follow any change to the stored answer.
        initUrl();

        // Online with an empty list, the task runs directly and the full-screen progress stays
        // visible. With items shown, a programmatic pull-down runs instead, and its callback
        // clears the flag. Offline, the flag is cleared and either the no-network hint with the
        // refresh button or a toast appears.
        if (isNeedRefresh)
        {
            if (HttpUtil.isNetworkConnected(mContext))
            {
                if (!hasData)
                {
                    new RequestHotNewTask().execute();
                    isNeedRefresh = false;
                }
                else
                {
                    ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    ptrListView.setRefreshing();
                }
            }
            else
            {
                isNeedRefresh = false;
                if (!hasData)
                {
                    progressBar1.setVisibility(View.GONE);
                    ivHint.setVisibility(View.VISIBLE);
                    tvHint.setText(mContext.getString(R.string.no_net));
                    refreshButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    ToastUtil.showToast(R.string.no_net);
                }
            }
        }

        // 获取用户类型
        if (SPConfig.getIntSPValue(mContext, "hexin_preference", "user_type", -1) == -1)
        {
            // Runs only while the stored user_type is still the default -1, so once a typeId has
            // been saved it is not fetched again.
            new RequestUserType().execute();
        }

    }

    @Override
    public void onDestory()
    {
        ThemeManager.removeThemeChangeListener(this);
        // The database write runs on a separate thread rather than the UI thread.
        Thread thread = new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                if (jrtjListAdapter != null)
                {
                    List<JrtjNews> jrtjNewses = jrtjListAdapter.getData();
                    if (jrtjNewses != null)
                    {
                        // At most 25 items are saved. For example, 40 shown items save the first
                        // 25, 10 save all 10, and 0 write nothing. subList is a view of the
                        // adapter's list.
                        int size = 25;
                        if (jrtjNewses.size() < size)
                        {
                            size = jrtjNewses.size();
                        }
                        jrtjNewses = jrtjNewses.subList(0, size);

                        if (jrtjNewses.size() > 0)
                        {
                            operator.addJrtjNews(jrtjNewses, answer);
                        }
                    }

                }
            }
        });
        thread.start();

    }

    @Override
    public void notifyThemeChanged()
    {
        initRes();
        if (jrtjListAdapter != null)
        {
            jrtjListAdapter.notifyDataSetChanged();
        }
    }

    private void initRes()
    {
        if (tvHint != null)
        {
            int textColor = ThemeManager.getColor(mContext, R.color.general_text_default);
            tvHint.setTextColor(textColor);
        }

        refreshButton.setBackgroundResource(ThemeManager.getDrawableRes(mContext, R.drawable.btn_refresh));
    }

    // 获取用户类型
    class RequestUserType extends AsyncTask<Void, Void, Integer>
    {
        int userType;

        /**
         * Posts to userTypeUrl and returns -1 after a parsed response, or 0 after any exception;
         * onPostExecute returns without acting on either value.
         */
        @Override
        protected Integer doInBackground(Void... params)
        {
            try
            {
                String response = HttpUtil.postRequestWithNoParam(userTypeUrl);
                JSONObject obj = new JSONObject(response);
                // If typeId is missing nothing is stored, so user_type stays -1 and the next
                // onResume requests it again.
                if(obj.has("typeId")){
                    userType = obj.optInt("typeId");
                    SPConfig.saveIntSPValue(mContext,"hexin_preference","user_type",userType);
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
                return 0;
            }

            return -1;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            switch (result){
                case -1:
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * 更新已读状态
     */
    private void updateReadState(List<JrtjNews> requestNewsList, List<JrtjNews> oldNewsList)
    {

        // For each fetched item, any earlier item with the same seq that was read marks the
        // fetched one read. For example, fetched seqs a and b with an old, read b give a unread
        // and b read. Flags are only ever set here, never cleared, and getSeq is called on every
        // fetched item.
        if (requestNewsList == null || oldNewsList == null)
        {
            return;
        }

        int requestNewsSize = requestNewsList.size();
        int oldNewsSize = oldNewsList.size();
        for (int i = 0; i < requestNewsSize; ++i)
        {
            JrtjNews requestNew = requestNewsList.get(i);
            for (int j = 0; j < oldNewsSize; ++j)
            {
                JrtjNews oldNews = oldNewsList.get(j);
                if (requestNew.getSeq().equals(oldNews.getSeq()) && oldNews.isRead())
                {
                    requestNew.setRead(isReaded);
                }
            }
        }

    }

    /**
     * When connected the task runs immediately. Otherwise, after 500 ms a toast appears, the
     * refresh indicator is ended and the mode is set back to BOTH, as the task itself would have
     * done.
     */
    private void executeTask(final AsyncTask<Void, Void, Integer> asyncTask)
    {
        if (HttpUtil.isNetworkConnected(mContext))
        { // 网络连接正常
            asyncTask.execute();
        }
        else
        {
            ptrListView.postDelayed(new Runnable()
            {

                @Override
                public void run()
                {
                    ToastUtil.showToast(R.string.no_net);
                    ptrListView.onRefreshComplete();
                    ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }, 500);

        }
    }

    /**
     * 请求到新的新闻数据后，弹出 推荐更新提示条
     */
    private void showUpdateHint(int updateNewsNum)
    {
        // Slides the banner in with the count put into the update_hint format, then after 3000 ms
        // slides it out and hides it; handler was created in the constructor.
        if (mContext != null)
        {
            Animation fadeInAnim = AnimationUtils.loadAnimation(mContext, R.anim.update_hint_slide_in_top);
            final Animation fadeOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.update_hint_slide_out_top);
            rlUpdateHint.startAnimation(fadeInAnim);
            rlUpdateHint.setVisibility(View.VISIBLE);
            String hint = String
                    .format(mContext.getString(R.string.update_hint), updateNewsNum);
            tvUpdateHint.setText(hint);
            handler.postDelayed(new Runnable()
            {

                @Override
                public void run()
                {
                    if (rlUpdateHint != null)
                    {
                        rlUpdateHint.startAnimation(fadeOutAnim);
                        rlUpdateHint.setVisibility(View.INVISIBLE);
                    }

                }
            }, 3000);
        }
    }

    /**
     * The listener is forwarded only if the adapter exists, and the three-argument constructor
     * creates it.
     */
    public void setPopWinListener(JrtjNewsListAdapter.PopDismissListener listener) {
		if (jrtjListAdapter != null) {
			jrtjListAdapter.setOnPopDismissListener(listener);
		}
	}


    public void initUrl(){
        answer = SPConfig.getStringSPValueAnswer(mContext, "hexin_preference", "questions_answer");

        // When isNeedGXTJ is true the user id is included in the first-page URL; both variants
        // request page 1.
        if (RuntimeManager.getInstance().isNeedGXTJ()){
            newsUrl = HttpUtil.getJRTJNewsUrl(answer, 1, RuntimeManager.getInstance().getUserId());
        }else{
            newsUrl = HttpUtil.getJRTJNewsUrl(answer, 1);
        }
		userTypeUrl = HttpUtil.getUserTypeUrl(answer);
    }

    /**
     * 计算新加的新闻数量
     */
    public int calculateAddNewsNum(List<JrtjNews> news)
    {
        // mergerToJrtj writes the fetched items into the database; its return value is used as the
        // number of new items for the update banner.
        return operator.mergerToJrtj(news);
    }

    /**
     * 异步下载URL
     */
    class RequestHotNewTask extends AsyncTask<Void, Void, Integer>
    {
        List<JrtjNews> news;

        @Override
        protected Integer doInBackground(Void... params)
        {
            // Result codes: -1 success, -2 offline, 0 failure (any exception or a non-zero
            // errcode). Connectivity is checked again here because it can change between
            // executeTask and this background step.
            int result = 0;

            if (HttpUtil.isNetworkConnected(mContext))
            {
                try
                {
                    String response = HttpUtil.postRequestWithNoParam(newsUrl);
                    JSONObject json = new JSONObject(response);
                    int errorCode = json.optInt(ERRCODE);
                    if (errorCode == RESP_SUC)
                    { // 服务端返回cell正常，解析json
                        JSONObject jsonResult = json.optJSONObject(RESULT);
                        // optJSONObject returns null when result is absent; the has call then
                        // throws, and the last catch leaves the result at 0.
                        if (jsonResult.has(NEXT_PAGE))
                        {
                            nextUrl = jsonResult.optString(NEXT_PAGE);
                        }
                        else
                        {
                            nextUrl = "";
                        }

                        JSONArray pageItems = jsonResult.optJSONArray(PAGE_ITEMS);
                        news = JSONParse.transToJrtjNewsList(pageItems, answer);
                        // The merge happens before display, so the count covers only items not
                        // already in the database.
                        addedNewsNum = calculateAddNewsNum(news);

                        // Read flags come from the list currently in the adapter, before it is
                        // replaced.
                        updateReadState(news, jrtjListAdapter.getData());

                        result = -1;
                    }

                }
                catch (ClientProtocolException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                result = -2;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            // On -1 the adapter contents are replaced, not appended, so pages loaded by earlier
            // pull-ups are dropped. On 0 the hint area changes only when nothing is shown. In
            // every case the refresh ends and BOTH mode is restored.
            switch (result)
            {
            case -1:
                synchronized (lock)
                {
                    if (jrtjListAdapter != null)
                    {
                        jrtjListAdapter.setNewsData(news);
                        jrtjListAdapter.notifyDataSetChanged();
                    }
                }
                // Recomputed from the new contents. For example, an empty first page sets it
                // false, so a later failure uses the full-screen hint.
                if (jrtjListAdapter.getCount() > 0)
                {
                    hasData = true;
                }
                else
                {
                    hasData = false;
                }

                // The banner is shown only when the merge found new items, and the count is reset
                // so it is not shown again.
                if (addedNewsNum > 0)
                { // 显示新闻已更新的提示
                    showUpdateHint(addedNewsNum);
                    addedNewsNum = 0;
                }

                if (hasData)
                {
                    mNoDataView.setVisibility(View.GONE);
                }
                break;

            case -2:
                ToastUtil.showToast(R.string.no_net);
                break;

            case 0:
                if (!hasData)
                {
                    progressBar1.setVisibility(View.GONE);
                    ivHint.setVisibility(View.VISIBLE);
                    tvHint.setText("\u670d\u52a1\u5668\u8fde\u63a5\u5931\u8d25");
                    refreshButton.setVisibility(View.VISIBLE);
                }
                break;
            }
            ptrListView.onRefreshComplete();
            ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
        }

    }

    /**
     * 点击上拉加载的点击事件
     */
    class LoadMoreTask extends AsyncTask<Void, Void, Integer>
    {
        ArrayList<JrtjNews> newList;

        @Override
        protected Integer doInBackground(Void... params)
        {
            // Result codes: -1 items received, -3 no cursor or an empty page, 0 an exception or a
            // non-zero errcode. On a non-zero errcode nextUrl is left unchanged, so the next
            // pull-up requests the same page again.
            int result = 0;

            try
            {
                if (nextUrl != null && !"".equals(nextUrl))
                {
                    String response = HttpUtil.postRequestWithNoParam(nextUrl);
                    JSONObject json = new JSONObject(response);
                    int errorCode = json.optInt(ERRCODE);
                    if (errorCode == RESP_SUC)
                    { // 服务端返回cell正常，解析json
                        JSONObject jsonResult = json.optJSONObject(RESULT);
                        if (jsonResult.has(NEXT_PAGE))
                        {
                            nextUrl = jsonResult.optString(NEXT_PAGE);
                        }
                        else
                        {
                            nextUrl = "";
                        }

                        JSONArray pageItems = jsonResult.optJSONArray(PAGE_ITEMS);
                        newList = JSONParse.transToJrtjNewsList(pageItems, answer);
                        if (newList.size() != 0)
                        {
                            result = -1;
                        }
                        else
                        {
                            result = -3;
                        }
                    }
                }
                else
                {
                    result = -3;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                result = 0;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            switch (result)
            {
            case -1:
                if (newList.size() != 0)
                {
                    // add appends the page after the existing items without checking for duplicate
                    // seqs.
                    jrtjListAdapter.add(newList);
                    jrtjListAdapter.notifyDataSetChanged();
                }
                break;

            case 0:
                ToastUtil.showToast(R.string.refresh_failed);
                break;

            case -3:
                ToastUtil.showToast(R.string.no_data);
                break;
            }

            // Unlike the pull-down task, the mode is not reset here, because pull-up never changes
            // it.
            if (ptrListView != null)
            {
                ptrListView.onRefreshComplete();
            }
        }
    }

    /**************************************** 测试代码 ********************************************************/

    private static final String testUserTypeUrl = "http://test.newsapp.example/mobile/info/mlbk/wapapi/hotfinance/Integration/101_daa";

    /**
     * 测试Url
     */
    public String gettestUrl(int position)
    { // 用四个url来依次测试
        // position % 4 picks one of four fixed addresses. For example, 5 gives 1; a negative
        // position such as -1 gives -1, which matches no case, so the empty string is returned.
        String testUrl = "";
        int mod = position % 4;
        switch (mod)
        {
        case 0:
            testUrl = "http://test.newsapp.example/mobile/info/mwang/wapapi/article/hotfinance/v1/588771539/#listid=news_984?_t_t_t=0.7457178693730384";
            break;
        case 1:
            testUrl = "http://test.newsapp.example/mobile/info/mwang/wapapi/article/hotfinance/v1/588759585/";
            break;
        case 2:
            testUrl = "http://test.newsapp.example/mobile/info/mwang/wapapi/article/hotfinance/v1/585974665/#listid=news_119";
            break;
        case 3:
            testUrl = "http://test.newsapp.example/mobile/info/mwang/wapapi/article/hotfinance/v1/588755399/#listid=news_119";
            break;
        }

        return testUrl;
    }

}
