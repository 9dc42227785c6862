/*
 * Shows a pull-to-refresh list of hot news held in a nested list fragment, with a loading panel
 * shown until data arrives. onCreate must run first: it reads the feed address from the fragment
 * arguments and the first-visit flag from private preferences. onCreateView then uses that flag to
 * decide whether the loading panel stays visible and how a missing network is reported. Loading,
 * refreshing and item clicks are handed to a task and two listeners, each given this fragment.
 */
package com.evtanix.stocknews;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.evtanix.stocknews.data.NewsLoader;
import com.evtanix.stocknews.adapter.NewsListAdapter;
import com.evtanix.stocknews.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class HotFragment extends Fragment{

	NewsLoader newsLoader = null;
	int page = 1;
	String url;
	PullToRefreshListView listView = null;
	private PullToRefreshListFragment listFragment = null;
	NewsListAdapter newsAdapter = null;
	List newsList = null;
	Toast toast = null;
	
	RelativeLayout loadingLayout = null;
	ProgressBar progressBar = null;
	TextView tipView = null;
	SharedPreferences prefs = null;
	SharedPreferences.Editor prefsEditor = null;
	/**
	 * Defaults to 1 when "is_first_hot" has never been stored; only 0 hides the loading panel.
	 */
	int isFirstHot = 1;
	/**
	 * Static, so one list is shared by every instance and outlives any single fragment.
	 */
	public static ArrayList sharedHotList = new ArrayList();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The pager adapter puts this "url" key in the arguments when it creates the fragment.
		url = getArguments().getString("url");
		newsLoader = new NewsLoader(getActivity());
		
		prefs = getActivity().getSharedPreferences("hexin_preference", Context.MODE_PRIVATE); 
		isFirstHot = prefs.getInt("is_first_hot", 1);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		toast = Toast.makeText(getActivity(),getResources().getString(R.string.empty_data), Toast.LENGTH_LONG);
		View layout = inflater.inflate(R.layout.fragment_hot, container,false);
		
		loadingLayout = (RelativeLayout) layout.findViewById(R.id.loading_layout);
		progressBar  = (ProgressBar) layout.findViewById(R.id.news_progress);
		tipView  = (TextView) layout.findViewById(R.id.news_loading_tv);
		
		if(isFirstHot==0){
			loadingLayout.setVisibility(View.GONE);
		}
		
		// The list lives in a fragment declared in the inflated layout, looked up by id through
		// this fragment's manager.
		listFragment = (PullToRefreshListFragment) getFragmentManager().findFragmentById(R.id.pull_refresh_hot_list);
		listFragment.setListShown(true);
		listView = listFragment.getPullToRefreshListView();
		// Set a listener to be invoked when the list should be refreshed.
		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(new HotRefreshListener(this));
		listView.getRefreshableView().setDividerHeight(0);
		listView.getRefreshableView().setFadingEdgeLength(0);
		
		// The adapter starts from the list NewsListAdapter returns for 0, before any download has
		// run.
		newsAdapter = new NewsListAdapter(getActivity(), NewsListAdapter.getNewsList(0));
		listView.getRefreshableView().setAdapter(newsAdapter);
		listView.getRefreshableView().setOnItemClickListener(new HotItemClickListener(this));
		if(NetworkUtil.isNetworkAvailable(getActivity())){
			new HotNewsTask(this).execute();
		}else{
			// First visit with no network: the panel stays, its spinner is hidden and the tip
			// shows a network-failure message; later visits, whose panel is already hidden, get a
			// toast instead.
			if(isFirstHot == 1){
				progressBar.setVisibility(View.GONE);
				tipView.setText("联网失败，请检查网络");
			}else{
				Toast.makeText(getActivity(), getResources().getString(R.string.load_failed), Toast.LENGTH_LONG).show();
			}
			
		}
		return layout;
	}

}
