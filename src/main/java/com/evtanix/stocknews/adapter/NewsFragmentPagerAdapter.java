/*
 * Supplies the news pager's pages: position 0 becomes a HotFragment and position 1 a RollFragment,
 * each given its entry of urls as the "url" argument, while the page count is whatever the caller
 * passes.
 */
package com.evtanix.stocknews.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evtanix.stocknews.HotFragment;
import com.evtanix.stocknews.RollFragment;

public class NewsFragmentPagerAdapter extends FragmentPagerAdapter{

	private int count = 0;
	private String[] urls = null;
	
	public NewsFragmentPagerAdapter(FragmentManager fm, int count,String[] urls) {
		super(fm);
		this.count = count;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Fragment getItem(int position) {
		// Positions other than 0 and 1 return null, and urls needs an entry for each position that
		// is built.
		Fragment fragment = null;
		if(position==0){
			fragment = new HotFragment();
			Bundle args = new Bundle();
			args.putString("url", urls[position]);
			fragment.setArguments(args);
		}else if(position==1){
			fragment = new RollFragment();
			Bundle args = new Bundle();
			args.putString("url",urls[position]);
			fragment.setArguments(args);
		}
		return fragment;
	}

}
