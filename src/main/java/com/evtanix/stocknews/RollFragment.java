/*
 * Shows a pull-to-refresh list of rolling news and turns a JSON news array into NewsItem objects.
 * onCreateView wires a nested list fragment to a refresh listener, a click listener and, when the
 * network is up, a download task, each given this fragment; offline, the loading panel's spinner
 * is hidden and a network-failure tip is shown. parseNews is static and keeps no state: it walks
 * the array in order, so its age cutoff assumes newer entries come first.
 */
package com.evtanix.stocknews;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evtanix.stocknews.adapter.RollNewsAdapter;
import com.evtanix.stocknews.model.NewsItem;
import com.evtanix.stocknews.util.NetworkUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RollFragment extends Fragment{

	List newsList = null;
	RollNewsAdapter newsAdapter = null;
	private PullToRefreshListFragment listFragment = null;
	PullToRefreshListView listView = null;
	Toast emptyToast = null;
	Toast errorToast = null;
	RelativeLayout loadingLayout = null;
	ProgressBar progressBar = null;
	TextView tipView = null;
	int page = 1;
	public String baseUrl = "http://m.news.example/list/index_";
	public boolean hasMore = true;
	
	
	/**
	 * Static, so one list is shared by every instance of the fragment.
	 */
	public static ArrayList sharedRollList = new ArrayList();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		emptyToast = Toast.makeText(getActivity(),getResources().getString(R.string.empty_data), Toast.LENGTH_LONG);
		errorToast = Toast.makeText(getActivity(),getResources().getString(R.string.load_error), Toast.LENGTH_LONG);
		View layout = inflater.inflate(R.layout.fragment_rolls, container,false);
		loadingLayout = (RelativeLayout) layout.findViewById(R.id.loading_layout);
		progressBar  = (ProgressBar) layout.findViewById(R.id.news_progress);
		tipView  = (TextView) layout.findViewById(R.id.news_loading_tv);
		listFragment = (PullToRefreshListFragment) getFragmentManager().findFragmentById(R.id.pull_refresh_list);
		listFragment.setListShown(true);
		listView = listFragment.getPullToRefreshListView();
		// Pulls from either end of the list reach the same refresh listener.
		listView.setMode(Mode.BOTH);
		listView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.list_trans_line));
		listView.getRefreshableView().setFadingEdgeLength(0);
		listView.setOnRefreshListener(new RollRefreshListener(this));
		listView.getRefreshableView().setOnItemClickListener(new RollItemClickListener(this));
		if(NetworkUtil.isNetworkAvailable(getActivity())){
			new RollNewsTask(this).execute();
		}else{
			progressBar.setVisibility(View.GONE);
			tipView.setText("联网失败，请检查网络");
		}
		return layout;
	}
	/**
	 * 过滤7天以内的有效数据，跳过bq为2的条目
	 */
	static ArrayList parseNews(JSONArray newslist){ 
            Date day=new Date();    
        	// Formats today's date and time; hh is the 12-hour field, but only the yyyy-MM-dd
        	// prefix is read back below.
        	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            ArrayList news_list = new ArrayList();
            int len = newslist.length();
            for(int i = 0; i < len ; i++){
            	JSONObject obj = newslist.optJSONObject(i);
            	// Entries with bq equal to 2 are skipped; an entry without bq passes because
            	// isNull is checked first.
            	if(!obj.isNull("bq")&&obj.optInt("bq")==2){
            		continue;
            	}
            	String ctime = obj.optString("ctime");
        		try {
					String curr_time = df.format(day);
					// Parsing with a date-only pattern reads just the leading yyyy-MM-dd text, so
					// both dates fall at midnight and the gap comes out in whole days.
					DateFormat year_df = new SimpleDateFormat("yyyy-MM-dd");
					Date curr_date = year_df.parse(curr_time);
					Date ctime_date = year_df.parse(ctime);
					// A gap of 8 days is 691,200,000 ms, which divides down to 8.
					long days=(curr_date.getTime()-ctime_date.getTime())/1000/60/60/24;  
					// break, not continue: the first entry older than seven days ends the whole
					// scan, so every entry after it is dropped. A gap of exactly 7 days,
					// 604,800,000 ms, gives 7 and is kept.
					if((int) days > 7){
						break;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
            	// Missing fields fall back to the optString and optInt defaults instead of
            	// throwing.
            	String source = obj.optString("source");
            	String title = obj.optString("title");
            	int hot = obj.optInt("hot");
            	String url = obj.optString("url");
            	String digest = obj.optString("digest");
            	String seq = obj.optString("seq");
            	NewsItem item = new NewsItem(ctime,source, title, hot, url, digest, seq);
            	news_list.add(item);
            }
            return news_list;
	}

}
