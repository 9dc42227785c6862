/*
 * A bottom bar of four tabs inflated from a layout, each shown as an icon that switches between a
 * normal and a pressed drawable. A click maps the tapped tab view's id to a TAB_ index, updates
 * the icons through selectTab and then tells the registered listener; calling selectTab directly
 * only changes the icons. The first tab is selected when the bar is built.
 */
package com.evtanix.stocknews.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtanix.stocknews.R;

public class MainBottomTabs extends LinearLayout implements View.OnClickListener {

    public static final int TAB_FIRST_PAGE = 0;
    public static final int TAB_NEWS_LETTER = 1;
    public static final int TAB_EXPLORE = 2;
    public static final int TAB_MINE = 3;

    private static final int TAB_COUNT = 4;
    private static final int NO_TAB = -1;

    /**
     * Starts as NO_TAB so the first selectTab call has no previous icon to reset.
     */
    private int selectedTab = NO_TAB;
    private ImageView[] tabIcons = new ImageView[TAB_COUNT];

    /**
     * Indexed by the TAB_ constants, like pressedIconRes and tabIcons, so the order must stay the
     * same in all three.
     */
    private int[] normalIconRes = new int[]{
            R.drawable.recommend,
            R.drawable.news_letter,
            R.drawable.explore,
            R.drawable.mine
    };
    private int[] pressedIconRes = new int[]{
            R.drawable.recommend_pressed,
            R.drawable.news_letter_pressed,
            R.drawable.explore_pressed,
            R.drawable.mine_pressed
    };

    private OnTabSelectedListener listener;

    public MainBottomTabs(Context context) {
        super(context);
        init(context);
    }

    public MainBottomTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        if (context != null) {
            // Inflating with this as root attaches the layout's views to this bar and returns the
            // bar itself, so the lookups search its children. With a null context nothing is
            // inflated and no tab is selected.
            View container = LayoutInflater.from(context).inflate(R.layout.main_bottom_tabs, this);
            tabIcons[TAB_FIRST_PAGE] = (ImageView) container.findViewById(R.id.main_bottom_tab_first_page_icon);
            tabIcons[TAB_NEWS_LETTER] = (ImageView) container.findViewById(R.id.main_bottom_tab_news_letter_icon);
            tabIcons[TAB_EXPLORE] = (ImageView) container.findViewById(R.id.main_bottom_tab_explore_icon);
            tabIcons[TAB_MINE] = (ImageView) container.findViewById(R.id.main_bottom_tab_mine_icon);
            container.findViewById(R.id.main_bottom_tab_first_page_tab).setOnClickListener(this);
            container.findViewById(R.id.main_bottom_tab_news_letter_tab).setOnClickListener(this);
            container.findViewById(R.id.main_bottom_tab_explore_tab).setOnClickListener(this);
            container.findViewById(R.id.main_bottom_tab_mine_tab).setOnClickListener(this);
            selectTab(TAB_FIRST_PAGE);
        }
    }

    public void selectTab(int tab) {
        // Ignores out-of-range indexes and the tab already selected. Example: with tab 0 selected,
        // selectTab(2) sets tab 0 back to its normal icon and gives tab 2 its pressed icon.
        if (tab >= 0 && tab < TAB_COUNT && selectedTab != tab) {
            if (selectedTab >= 0 && selectedTab < TAB_COUNT) {
                tabIcons[selectedTab].setImageResource(normalIconRes[selectedTab]);
            }
            selectedTab = tab;
            tabIcons[selectedTab].setImageResource(pressedIconRes[selectedTab]);
        }
    }

    @Override
    public void onClick(View v) {
        // Any id not matched below, including the first-page tab, falls back to TAB_FIRST_PAGE.
        int tab = TAB_FIRST_PAGE;
        switch (v.getId()) {
            case R.id.main_bottom_tab_news_letter_tab:
                tab = TAB_NEWS_LETTER;
                break;
            case R.id.main_bottom_tab_explore_tab:
                tab = TAB_EXPLORE;
                break;
            case R.id.main_bottom_tab_mine_tab:
                tab = TAB_MINE;
                break;
        }
        selectTab(tab);

        // The listener is called even when the tapped tab was already selected, although selectTab
        // then changes nothing.
        if (listener != null) {
            listener.onTabSelected(tab);
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public void clearOnTabSelectedListener() {
        this.listener = null;
    }


    public static interface OnTabSelectedListener {

        void onTabSelected(int tab);
    }
}
