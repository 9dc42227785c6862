/*
 * Binds a list of JrtjNews items to list rows in one of four layouts, chosen by each item's show
 * type, and styles the text, tag icons and backgrounds through ThemeManager. Up to three pictures
 * per row are loaded through the Universal Image Loader singleton. getView inflates a row or
 * reuses a recycled one, caches its views in a holder, then refills every field. Each bind also
 * attaches a ListItemClickListener to the row's delete area, and a click there opens a popup
 * through showPopWindow. That popup's button logs a hate action through StatisticalUtil and closes
 * the popup, and an optional PopDismissListener is told when the popup appears and when it goes
 * away.
 */
package com.evtanix.stocknews.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtanix.stocknews.R;
import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.entity.JrtjNews;
import com.evtanix.stocknews.tools.StatisticalUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class JrtjNewsListAdapter extends BaseAdapter {

    /**
     * Log tag used by showPopWindow.
     */
    public static final String sTag = "JrtjNewsListAdapter";
    private Context mContext; // 上下文
    private List<JrtjNews> mList; // 新闻数据
    private ImageLoader imageLoader = null;
    private DisplayImageOptions options = null;
    /**
     * True only when loader setup in the constructor finished without an exception. While it is
     * false, getView skips every displayImage call and leaves picture views as they were inflated
     * or recycled.
     */
    private boolean imageLoaderReady = false;

    /**
     * Returned by getItemViewType. They must stay within 0..3 because getViewTypeCount reports 4
     * and ListView uses the type as an index into its recycle pools.
     */
    public static final int SHOW_TYPE_NO_IMG = 0;
    public static final int SHOW_TYPE_SMALL_IMG = 1;
    public static final int SHOW_TYPE_BIG_IMG = 2;
    public static final int SHOW_TYPE_3_IMG = 3;

    /**
     * Optional observer, null until setOnPopDismissListener is called; every use checks for null
     * first.
     */
    PopDismissListener popDismissListener = null;

    /**
     * Keeps the given list by reference, so later add calls change the caller's list too. Init
     * runs here for each adapter created. Any exception from it, or from building the options,
     * leaves imageLoaderReady false instead of failing construction. The options cache images both
     * in memory and on disk.
     */
    public JrtjNewsListAdapter(Context context, List<JrtjNews> list) {
        mContext = context;
        mList = list;
        try {
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
            options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
                    .build();
            this.imageLoaderReady = true;
        } catch (Exception e) {
            this.imageLoaderReady = false;
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty; for example, after setNewsData(null) the list shows 0 rows.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public JrtjNews getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever add or setNewsData changes the list.
        return position;
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made through it show on the
     * next redraw.
     */
    public List<JrtjNews> getData() {
        return mList;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's showtype drives both the layout choice and ListView's recycle pool, so a
        // convertView handed in for a position came from a row of the same type.
        return mList.get(position).getShowtype();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OneImgViewHolder oneOrNoImgHolder = null;
        ThreeImgViewHolder threeImgHolder = null;
        // Without a context nothing can be inflated or themed, so null is returned.
        if (null == mContext) {
            return null;
        }
        final JrtjNews news = getItem(position);
        int showType = getItemViewType(position);
        if (null == convertView) {
            switch (showType) {
                case SHOW_TYPE_NO_IMG:
                // No-image rows reuse the big-image layout; whether a picture shows is decided
                // later from the item's URLs.
                case SHOW_TYPE_BIG_IMG:
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.item_1_bigimg_jrtj_list, null);
                    oneOrNoImgHolder = new OneImgViewHolder();
                    oneImgViewHolderInit(convertView, oneOrNoImgHolder, showType);
                    convertView.setTag(oneOrNoImgHolder);
                    break;
                case SHOW_TYPE_SMALL_IMG:
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.item_1_smallimg_jrtj_list, null);
                    oneOrNoImgHolder = new OneImgViewHolder();
                    oneImgViewHolderInit(convertView, oneOrNoImgHolder, showType);
                    convertView.setTag(oneOrNoImgHolder);
                    break;
                case SHOW_TYPE_3_IMG:
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.item_3_smallimg_jrtj_list, null);
                    threeImgHolder = new ThreeImgViewHolder();
                    threeImgViewHolderInit(convertView, threeImgHolder);
                    convertView.setTag(threeImgHolder);
                    break;
            }
        } else {
            // The holder class is picked by the same type test used when the row was created, so
            // the cast matches the tag set in the branch above.
            if (showType == SHOW_TYPE_3_IMG) {
                threeImgHolder = (ThreeImgViewHolder) convertView.getTag();
            } else {
                oneOrNoImgHolder = (OneImgViewHolder) convertView.getTag();
            }
        }
        if (showType == SHOW_TYPE_3_IMG) {

            threeImgHolder.tvTitle.setText(news.getTitle());
            // Read items get the read color and others the title color. Both branches set a color,
            // so a recycled row never keeps the previous item's color.
            if (news.isRead()) {
                threeImgHolder.tvTitle.setTextColor(ThemeManager.getColor(mContext, R.color.general_text_read));
            } else {
                threeImgHolder.tvTitle.setTextColor(ThemeManager.getColor(mContext, R.color.jrtj_text_color_title));
            }
            // getTagRes can give -1 for a tag with no icon. The tag view is shown only when
            // ThemeManager returns a bitmap; otherwise it is removed from the layout.
            Bitmap bpTag = ThemeManager.getTransformedBitmap(mContext, getTagRes(position));
            if (bpTag != null) {
                threeImgHolder.ivTag.setImageBitmap(bpTag);
                threeImgHolder.ivTag.setVisibility(View.VISIBLE);
            } else {
                threeImgHolder.ivTag.setVisibility(View.GONE);
            }

            // A fresh listener per bind captures the current position and replaces the one a
            // recycled row carried for its old item.
            final ListItemClickListener myListener = new ListItemClickListener(position,
                    showType, threeImgHolder);

            threeImgHolder.llDelete.setVisibility(View.VISIBLE);
            threeImgHolder.ivDelete.setImageResource(ThemeManager.getDrawableRes(mContext, R.drawable.btn_delete2));
            threeImgHolder.llDelete
                    .setOnClickListener(myListener);

            // 设置栏目名称
            threeImgHolder.tvColumn.setTextColor(ThemeManager.getColor(mContext, R.color.jrtj_text_color_column_name));
            threeImgHolder.tvColumn.setText(news.getColumn());

            // 设置股票代码
            threeImgHolder.tvStocks.setTextColor(ThemeManager.getColor(mContext, R.color.jrtj_text_color_stocks));
            String stocks = news.getStocks();
            // The stocks field may hold the literal text "null" as well as being null or empty. In
            // each of these cases the view becomes INVISIBLE rather than GONE, so it still takes
            // its space in the row.
            if (stocks != null && !stocks.equals("") && !stocks.equals("null")) {
                threeImgHolder.tvStocks.setText(stocks);
                threeImgHolder.tvStocks.setVisibility(View.VISIBLE);
            } else {
                threeImgHolder.tvStocks.setVisibility(View.INVISIBLE);
            }
            //切换主题需更改背景色
            threeImgHolder.llBgContainer.setBackgroundResource(ThemeManager.getDrawableRes(mContext,
                    R.drawable.jrtj_bg_drawable_item));

            // All three picture views need a URL. With fewer than three URLs, for example two, the
            // whole picture container is hidden.
            if (news.getPicUrls().length < 3) {
                threeImgHolder.llImgContainer.setVisibility(View.GONE);
            } else {
                if (this.imageLoaderReady) {
                    imageLoader.displayImage(news.getPicUrls()[0],
                            threeImgHolder.ivPic1, options);
                    imageLoader.displayImage(news.getPicUrls()[1],
                            threeImgHolder.ivPic2, options);
                    imageLoader.displayImage(news.getPicUrls()[2],
                            threeImgHolder.ivPic3, options);
                    threeImgHolder.llImgContainer.setVisibility(View.VISIBLE);
                }
            }
        } else {
            oneOrNoImgHolder.tvTitle.setText(news.getTitle());
            if (news.isRead()) {
                oneOrNoImgHolder.tvTitle.setTextColor(ThemeManager.getColor(mContext, R.color.general_text_read));
            } else {
                oneOrNoImgHolder.tvTitle.setTextColor(ThemeManager.getColor(mContext, R.color.jrtj_text_color_title));
            }
            Bitmap bpTag = ThemeManager.getTransformedBitmap(mContext, getTagRes(position));
            if (bpTag != null) {
                oneOrNoImgHolder.ivTag.setImageBitmap(bpTag);
                oneOrNoImgHolder.ivTag.setVisibility(View.VISIBLE);
            } else {
                oneOrNoImgHolder.ivTag.setVisibility(View.GONE);
            }

            ListItemClickListener myListener = new ListItemClickListener(position,
                    showType, oneOrNoImgHolder);

            oneOrNoImgHolder.llDelete.setVisibility(View.VISIBLE);
            oneOrNoImgHolder.ivDelete.setImageResource(ThemeManager.getDrawableRes(mContext, R.drawable.btn_delete2));
            oneOrNoImgHolder.llDelete.setOnClickListener(myListener);

            // 设置栏目名称
            oneOrNoImgHolder.tvColumn.setTextColor(ThemeManager.getColor(mContext, R.color.jrtj_text_color_column_name));
            oneOrNoImgHolder.tvColumn.setText(news.getColumn());

            // 设置股票代码
            oneOrNoImgHolder.tvStocks.setTextColor(ThemeManager.getColor(mContext, R.color.jrtj_text_color_stocks));
            String stocks = news.getStocks();
            if (stocks != null && !stocks.equals("") && !stocks.equals("null")) {
                oneOrNoImgHolder.tvStocks.setText(stocks);
                oneOrNoImgHolder.tvStocks.setVisibility(View.VISIBLE);
            } else {
                oneOrNoImgHolder.tvStocks.setVisibility(View.INVISIBLE);
            }

            //切换主题需更改背景色
            oneOrNoImgHolder.llBgContainer.setBackgroundResource(ThemeManager.getDrawableRes(mContext,
                    R.drawable.jrtj_bg_drawable_item));

            // A null or empty URL array removes the picture. Otherwise only the first URL is
            // shown, in the right small image or the big image depending on the layout.
            String[] picUrls = news.getPicUrls();
            if (null == picUrls || picUrls.length < 1) {
                // jrtj新闻没有返回图片url
                oneOrNoImgHolder.ivPic
                        .setVisibility(View.GONE);
            } else {
                if (this.imageLoaderReady) {
                    imageLoader.displayImage(picUrls[0],
                            oneOrNoImgHolder.ivPic, options);
                    oneOrNoImgHolder.ivPic
                            .setVisibility(View.VISIBLE);
                }
            }
        }
        return convertView;
    }

    /**
     * Appends to the current list in place and ignores null input. Neither this method nor
     * setNewsData calls notifyDataSetChanged, so the caller must call it for the rows to redraw.
     */
    public void add(List<JrtjNews> newList) {
        if (newList != null) {
            mList.addAll(newList);
        }
    }

    /**
     * 设置新的数据
     */
    public void setNewsData(List<JrtjNews> newDatas) {
        // Replaces the list reference without copying. Null is accepted and makes getCount return
        // 0.
        this.mList = newDatas;
    }

    /**
     * 初始化0,1,2图模式的holder
     */
    public void oneImgViewHolderInit(View convertView,
                                     OneImgViewHolder oneOrNoImgHolder, int showtype) {
        // Only the picture view id depends on the layout: small-image rows use the right-hand
        // image, and types 0 and 2 use the big image. The other ids are looked up identically for
        // both layouts.
        if (showtype == SHOW_TYPE_SMALL_IMG) {
            // 当显示小图时 初始化的为右边的图片
            oneOrNoImgHolder.ivPic = (ImageView) convertView
                    .findViewById(R.id.iv_zx_rightimg);
        } else {
            // 无图和大图样式共用大图布局
            oneOrNoImgHolder.ivPic = (ImageView) convertView
                    .findViewById(R.id.iv_zx_big_img);
        }
        oneOrNoImgHolder.ivTag = (ImageView) convertView
                .findViewById(R.id.iv_special_tag);
        oneOrNoImgHolder.llDelete = (RelativeLayout) convertView
                .findViewById(R.id.ll_delete);
        oneOrNoImgHolder.tvColumn = (TextView) convertView
                .findViewById(R.id.tv_column_name);
        oneOrNoImgHolder.tvStocks = (TextView) convertView
                .findViewById(R.id.tv_stocks);
        oneOrNoImgHolder.tvTitle = (TextView) convertView
                .findViewById(R.id.tv_zx_title);
        oneOrNoImgHolder.llBgContainer = (LinearLayout) convertView
                .findViewById(R.id.ll_bg_container);
        //切换主题需更改icon样式
        oneOrNoImgHolder.ivDelete = (ImageView) convertView
                .findViewById(R.id.iv_delete);
    }

    /**
     * 初始化3图模式的holder
     */
    public void threeImgViewHolderInit(View convertView,
                                       ThreeImgViewHolder threeImgHolder) {
        // Besides the views shared with the one-picture layout, this looks up the three picture
        // views and the container around them, which getView hides as a whole when URLs are short.
        threeImgHolder.ivPic1 = (ImageView) convertView
                .findViewById(R.id.iv_zx_s_img_1);
        threeImgHolder.ivPic2 = (ImageView) convertView
                .findViewById(R.id.iv_zx_s_img_2);
        threeImgHolder.ivPic3 = (ImageView) convertView
                .findViewById(R.id.iv_zx_s_img_3);
        threeImgHolder.ivTag = (ImageView) convertView
                .findViewById(R.id.iv_special_tag);
        threeImgHolder.llDelete = (RelativeLayout) convertView
                .findViewById(R.id.ll_delete);
        threeImgHolder.tvColumn = (TextView) convertView
                .findViewById(R.id.tv_column_name);
        threeImgHolder.tvStocks = (TextView) convertView
                .findViewById(R.id.tv_stocks);
        threeImgHolder.tvTitle = (TextView) convertView
                .findViewById(R.id.tv_zx_title);
        threeImgHolder.llImgContainer = (LinearLayout) convertView
                .findViewById(R.id.ll_img_container);
        threeImgHolder.llBgContainer = (LinearLayout) convertView
                .findViewById(R.id.ll_bg_container);
        //切换主题需更改icon样式
        threeImgHolder.ivDelete = (ImageView) convertView
                .findViewById(R.id.iv_delete);
    }

    /**
     * Caches the views of a no-image, small-image or big-image row so a reused row needs no
     * findViewById. It is filled by oneImgViewHolderInit and stored as the row's tag.
     */
    public class OneImgViewHolder {
        TextView tvTitle;
        ImageView ivTag;
        RelativeLayout llDelete; // 不感兴趣按钮
        ImageView ivPic; // 右图或大图
        LinearLayout llBgContainer;
        TextView tvColumn;   //栏目名称
        TextView tvStocks;   //股票代码
        ImageView ivDelete;  //不感兴趣按钮
    }

    /**
     * 3图模式的样式
     */
    public class ThreeImgViewHolder {
        /**
         * Filled by threeImgViewHolderInit and stored as the tag of three-image rows only.
         */
        TextView tvTitle;
        ImageView ivTag;
        RelativeLayout llDelete; // 不感兴趣按钮
        ImageView ivPic1; // 图片1
        ImageView ivPic2; // 图片2
        ImageView ivPic3; // 图片3
        LinearLayout llImgContainer; // 图片容器
        LinearLayout llBgContainer;
        TextView tvColumn;   //栏目名称
        TextView tvStocks;   //股票代码
        ImageView ivDelete;  //不感兴趣按钮
    }

    /**
     * Maps the item's stag string to a drawable id by exact string match. The "无标签" case and any
     * unmatched string leave the result at -1; for example, a tag missing from this chain returns
     * -1.
     */
    public int getTagRes(int pos) {
        String tag = mList.get(pos).getStag();
        int drawableId = -1;
        if (tag.equals("订阅")) {
            drawableId = R.drawable.order;
        } else if (tag.equals("独家")) {
            drawableId = R.drawable.exclusive;
        } else if (tag.equals("热点")) {
            drawableId = R.drawable.hot;
        } else if (tag.equals("话题")) {
            drawableId = R.drawable.huati;
        } else if (tag.equals("无标签")) {
            //"无标签"不显示图标
        } else if (tag.equals("图集")) {
            drawableId = R.drawable.albums;
        } else if (tag.equals("专题")) {
            drawableId = R.drawable.topic;
        } else if (tag.equals("视频")) {
            drawableId = R.drawable.video;
        } else if (tag.equals("精选")) {
            drawableId = R.drawable.jingxuan;
        } else if (tag.equals("最新")) {
            drawableId = R.drawable.zuixin;
        }

        return drawableId;
    }

    /**
     * Built by getView on each bind with the row's position and type, holding whichever holder
     * kind that row uses.
     */
    public class ListItemClickListener implements View.OnClickListener {
        OneImgViewHolder oneImgViewHolder;
        ThreeImgViewHolder threeImgViewHolder;

        int position;
        int showType;

        public ListItemClickListener(int position, int type,
                                     OneImgViewHolder oneImgViewHolder) {
            this.position = position;
            this.showType = type;
            this.oneImgViewHolder = oneImgViewHolder;
        }

        public ListItemClickListener(int position, int type,
                                     ThreeImgViewHolder threeImgViewHolder) {
            this.position = position;
            this.showType = type;
            this.threeImgViewHolder = threeImgViewHolder;
        }

        @Override
        public void onClick(final View v) {
            int[] locate = new int[2];
            // The delete area is a RelativeLayout whose first child is taken as the popup anchor.
            // That child's screen coordinates are written into locate before showPopWindow is
            // called. A click delivered to a view that is not a group only logs.
            if (v instanceof ViewGroup) {
                View ivDel = ((ViewGroup) v).getChildAt(0);
                ivDel.getLocationOnScreen(locate);
                showPopWindow(ivDel, locate, position);
            } else {
                Log.d("JrtjNewsListAdapter", "ivDelete is null~!");
            }
        }
    }

    /**
     * 显示不感兴趣的pop框
     *
     * @param v 锚点
     * @param position position
     */
    private void showPopWindow(final View v, int[] locate, int position) {
        Log.e(sTag, "start to showPopWindow()");
        // A coordinate of -1 on either axis returns before any popup is built.
        if (locate != null && locate.length == 2) {
            if (locate[0] == -1 | locate[1] == -1) {
                return;
            }
        }
        Log.e(sTag, "start new PopupWindow()");
        PopupWindow popupWindow = new PopupWindow(mContext);
        Log.e(sTag, "start to LayoutInflater view");
        View contentView = LayoutInflater.from(mContext).inflate(
                R.layout.popwindow_no_interest_layout, null);

        if (popupWindow == null) {
            Log.e(sTag, "popupWindow is null");
        } else {
            Log.e(sTag, "popupWindow is not null");
        }

        if (contentView == null) {
            Log.e(sTag, "content view is null");
        } else {
            Log.e(sTag, "content view is not null");
        }
        // The popup's single button gets a listener holding this popup and the row position, so it
        // can log the item and close the popup.
        ImageView ivNoInterest = (ImageView) contentView.findViewById(R.id.iv_recycle);
        ivNoInterest.setOnClickListener(new PopWinClickListener(popupWindow, v,
                position));
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable, having a background drawable and accepting outside touches together let
        // an outside tap or a back press close the popup. That close then reaches
        // PopWinDismissListenNer.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
                R.color.transparent));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopWinDismissListenNer());
        // Both offsets come from dimension resources in pixels, are truncated to int, and are
        // applied below the anchor's bottom-left corner by showAsDropDown.
        int offsetX = (int) mContext.getResources().getDimension(
                R.dimen.sy_jrtj_no_interest_popwin_offset_x);
        int offsetY = (int) mContext.getResources().getDimension(
                R.dimen.sy_jrtj_no_interest_popwin_offset_y);
        popupWindow.showAsDropDown(v, offsetX, offsetY);
        // onPopDisplay is sent only after the popup is shown; the matching onPopDismiss comes from
        // PopWinDismissListenNer.
        if (popDismissListener != null) {
            popDismissListener.onPopDisplay();
        }
    }

    /**
     * Handles the button inside the popup for the item at the stored position.
     */
    public class PopWinClickListener implements View.OnClickListener {
        PopupWindow popwin;

        int position;

        public PopWinClickListener(PopupWindow popwin, View v, int position) {
            this.popwin = popwin;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Toast toast = Toast.makeText(mContext, "将减少该类推荐",
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            // The row position is reported one-based, so position 0 is sent as "1". Sequence,
            // title and time are read from the list at click time, so the position must still be
            // valid in the current list.
            StatisticalUtil.saveUserAct2Razor(mContext, "tuijian.hate", String.valueOf(position + 1),
                    null, "2", "seqclass", "seq_" + mList.get(position).getSeq(),
                    mList.get(position).getTitle(), null, mList.get(position).getCtime());

            // Dismissing here also fires the popup's dismiss listener, so the observer hears
            // onPopDismiss for this path too.
            if (popwin != null) {
                popwin.dismiss();
            }
        }
    }

    /**
     * Forwards every popup close, from the button or from an outside tap, to the optional
     * observer.
     */
    public class PopWinDismissListenNer implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            if (popDismissListener != null) {
                popDismissListener.onPopDismiss();
            }
        }
    }

    /**
     * Only one observer is kept; passing null stops notifications.
     */
    public void setOnPopDismissListener(PopDismissListener listener) {
        popDismissListener = listener;
    }

    /**
     * Lets a caller react while the popup is on screen: onPopDisplay after it is shown,
     * onPopDismiss after it closes.
     */
    public interface PopDismissListener {
        void onPopDisplay();
        void onPopDismiss();
    }
}
