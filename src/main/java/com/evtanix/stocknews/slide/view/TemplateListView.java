/*
 * Wraps a pull-to-refresh list whose rows are built by an outside ViewCreator from a list of
 * NewsMode items. The list and its adapter are set up in onFinishInflate, so the view must be
 * inflated from XML with a ptrlistView child before any method that reaches listView is called.
 * Callers hand over data with setData or addData and then call notifyDataChanged to redraw.
 * Refresh callbacks go to the listener set through setOnRefreshListener, and onRefreshComplete
 * ends the refresh state.
 */
package com.evtanix.stocknews.slide.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evtanix.stocknews.R;
import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.entity.NewsMode;
import com.evtanix.stocknews.slide.ViewCreator;

import java.util.List;

/**
 * 用于显示详情的list
 *
 */
public class TemplateListView extends RelativeLayout {

    /**
     * Null until onFinishInflate runs.
     */
    private PullToRefreshListView listView = null;

    private TemplateAdapter adapter = null;

    private ViewCreator viewCreator;

    public TemplateListView(Context context) {
        super(context);
    }

    public TemplateListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The theme color is read once here; this view does not register for theme changes.
        int globalColor = ThemeManager.getColor(getContext(), R.color.gloabl_bg);
        setBackgroundColor(globalColor);
        listView = (PullToRefreshListView) findViewById(R.id.ptrlistView);
        // BOTH allows pulling from both the top and the bottom; setPullToRefreshEnable switches
        // between this mode and DISABLED.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setFadingEdgeLength(0);
        listView.getRefreshableView().setDividerHeight(0);
        listView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
        adapter = new TemplateAdapter();
        listView.setAdapter(adapter);
    }

    private class TemplateAdapter extends BaseAdapter {

        /**
         * Holds the list the caller passed, not a copy, and addData appends into that same list.
         */
        private List<NewsMode> mData;

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public NewsMode getItem(int position) {
            // A position past the end returns null instead of throwing.
            return mData != null && position < mData.size() ? mData.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The creator receives the whole list and the position, and it builds or reuses the
            // row itself.
            return viewCreator != null && mData != null ? viewCreator.createView(getContext(), position, convertView, parent, mData)
                    : null;
        }

        /**
         * 添加data到末尾
         */
        public void addData(List<NewsMode> datas) {
            // Appends only after setData has supplied a list; before that, the new items are
            // dropped. The list view is not told to redraw here.
            if (datas != null && mData != null) {
                mData.addAll(datas);
            }
        }

        public void setData(List<NewsMode> data) {
            this.mData = data;
        }

    }

    /**
     * 设置data
     */
    public void setData(List<NewsMode> data) {
        // Before inflation finishes there is no adapter, so the call does nothing. The redraw
        // waits for notifyDataChanged.
        if (adapter != null) {
            adapter.setData(data);
        }
    }

    /**
     * 添加list的数据到adapter的末尾
     */
    public void addData(List<NewsMode> data) {
        if (adapter != null) {
            adapter.addData(data);
        }
    }

    /**
     * 设置去下拉刷新
     * @param enable true:可以刷新操作
     *            false:不可刷新
     */
    public void setPullToRefreshEnable(boolean enable) {
        if (enable) {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    public NewsMode getMode(int position) {
        return adapter != null ? adapter.getItem(position) : null;
    }

    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void onRefreshComplete() {
        listView.onRefreshComplete();
    }

    public PullToRefreshListView getPullToRefreshListView() {
        return listView;
    }

    public TemplateAdapter getAdapter() {
        return adapter;
    }

    public void setViewCreator(ViewCreator viewCreator) {
        this.viewCreator = viewCreator;
    }

    public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener2) {
        listView.setOnRefreshListener(onRefreshListener2);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        listView.setOnItemClickListener(onItemClickListener);
    }
}
