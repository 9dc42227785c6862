/*
 * Builds the side menu: a user header, four fixed entries, a server-driven list of entries, and a
 * bottom bar for favorites and settings, each of which opens another activity. The constructor
 * loads the current user and starts ReqSlideMenus before inflating the layout, then applies theme
 * colors. The background task later swaps its result into menuInfos, which MenuAdapter reads on
 * every call. The view registers for theme changes, which reapply colors through initRes, and for
 * user info changes, which redraw the header through initUserInfo. Row taps go from onItemClick to
 * jumpToPage, which picks the target activity from the item's view type.
 */
package com.evtanix.stocknews.slide.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.stocknews.AskActivity;
import com.evtanix.stocknews.BrowserActivity;
import com.evtanix.stocknews.CollectionActivity;
import com.evtanix.stocknews.LoginAndRegisterActivity;
import com.evtanix.stocknews.PushMsgActivity;
import com.evtanix.stocknews.PushSettingActivity;
import com.evtanix.stocknews.QuestionActivity;
import com.evtanix.stocknews.R;
import com.evtanix.stocknews.SettingActivity;
import com.evtanix.stocknews.TemplateListActivity;
import com.evtanix.stocknews.common.theme.OnThemeChangeListener;
import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.entity.SlideItemInfo;
import com.evtanix.stocknews.loginmanager.GSRDUserInfo;
import com.evtanix.stocknews.runtimemanager.RuntimeManager;
import com.evtanix.stocknews.slide.SlideContentBiz;
import com.evtanix.stocknews.slide.ViewCreatorFactory;
import com.evtanix.stocknews.tools.HttpUtil;
import com.evtanix.stocknews.tools.Log;
import com.evtanix.stocknews.tools.SPConfig;
import com.evtanix.stocknews.tools.StatisticalUtil;
import com.evtanix.stocknews.tools.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.wbtech.ums.UmsAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑菜单view
 */
public class SlideMenuView extends LinearLayout implements OnThemeChangeListener, AdapterView.OnItemClickListener,
        View.OnClickListener, RuntimeManager.OnUserInfoChangedListener {

    public static final String sTag = "SlideMenuView";

    /**
     * Backs both MenuAdapter and onItemClick, which index it by position. It starts empty and is
     * replaced as a whole by ReqSlideMenus, and only when that task gets a non-empty list.
     */
    List<SlideItemInfo> menuInfos = new ArrayList<SlideItemInfo>();

    MenuAdapter mAdapter;

    Context context;

    /**
     * Read in initData and again on every user info change. initUserInfo reads its profileUrl and
     * userName fields, so both must be non-null.
     */
    GSRDUserInfo mUserInfo;

    LinearLayout llBgcontainer, llSetContainer, llCollectContainer;

    RelativeLayout rlLoginContainer, rlBottomContainer;

    ListView lvMenus;

    ImageView ivUserLogo, ivCollect, ivSet;

    TextView tvLogin, tvSet, tvCollect;

    TextView tvDivTzfg2AskTop, tvDivTzfg2AskBottom, tvDivList2Bottom;

    /**
     * The four fixed entries come from the layout and are not part of the adapter list; all four
     * send their clicks to onClick.
     */
    SlidemenuItemView menuMsg, menuPush, menuTZFG, menuAsk;

    public SlideMenuView(Context context) {
        super(context);
        this.context = context;
        // Order matters here. initData must run before initView, because initView calls
        // initUserInfo, which reads mUserInfo. initRes must run after initView, because it colors
        // the views that initView looks up. The image loader is set up first so the header avatar
        // can be loaded.
        initImgLoader();
        initData();
        initView();
        initRes();
        // From here on this view receives user info changes and theme changes.
        RuntimeManager.getInstance().setUserInfoListener(this);
        ThemeManager.addThemeChangeListener(this);
    }

    private ImageLoader imageLoader = null;

    private DisplayImageOptions userIconoptions = null;

    private DisplayImageOptions menuIconoptions = null;

    /**
     * Guards every displayImage call. It stays false if building the loader or its options threw;
     * the avatar then falls back to a local drawable and list icons are not loaded.
     */
    private boolean imageLoaderReady = false;

    /**
     * 初始化imgLoader
     */
    public void initImgLoader() {
        // Set before the try, so it ends up true only when every step inside the try completes.
        imageLoaderReady = true;
        try {
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
            // Avatars are drawn round by CircleBitmapDisplayer, and list icons use the plain
            // displayer; both option sets cache in memory and on disk.
            userIconoptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
                    .displayer(new CircleBitmapDisplayer()).build();
            menuIconoptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
                    .displayer(new SimpleBitmapDisplayer()).build();
        } catch (Exception e) {
            imageLoaderReady = false;
        }
    }

    /**
     * 初始化用户数据
     */
    public void initUserInfo() {
        // 初始化头像
        if (imageLoaderReady && mUserInfo.profileUrl.length() > 0) {
            // The remote avatar is loaded only when the loader is ready and the URL is non-empty;
            // otherwise the local user drawable is shown.
            imageLoader.displayImage(mUserInfo.profileUrl, ivUserLogo, userIconoptions);
        } else {
            ivUserLogo.setImageResource(R.drawable.user);
        }
        // An empty user name (no user logged in) shows the login prompt again.
        if (mUserInfo.userName.length() > 0) {
            tvLogin.setText(mUserInfo.userName);

        } else {
            tvLogin.setText("登录/注册");
        }
    }

    /**
     * 初始化组合控件
     */
    public void initView() {
        // Inflates into this view itself, so the findViewById calls below search the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.slide_menu_left, this);

        // =======个人信息区
        llBgcontainer = (LinearLayout) findViewById(R.id.ll_slide_menu_container);
        ivUserLogo = (ImageView) findViewById(R.id.iv_user_logo);
        tvLogin = (TextView) findViewById(R.id.tv_login);
        // Called as soon as the avatar and name views are found, since it touches only these two.
        initUserInfo();
        rlLoginContainer = (RelativeLayout) findViewById(R.id.rl_login_container);

        // =======推送消息管理
        menuMsg = (SlidemenuItemView) findViewById(R.id.menu_msg);
        menuPush = (SlidemenuItemView) findViewById(R.id.menu_push);
        menuTZFG = (SlidemenuItemView) findViewById(R.id.menu_tzfg);
        menuAsk = (SlidemenuItemView) findViewById(R.id.menu_ask);
        menuMsg.setMenuName("我的消息");
        // menuMsg and menuAsk hide their divider lines; the other two entries keep theirs as
        // inflated.
        menuMsg.setDivVisible(View.INVISIBLE);
        menuMsg.setMenuIcon(R.drawable.icon_menu_msg);

        menuPush.setMenuName("及时推送");
        menuPush.setMenuIcon(R.drawable.icon_menu_push);

        menuTZFG.setMenuName("完善投资风格");
        menuTZFG.setMenuIcon(R.drawable.icon_menu_tzfg);
        // The badge is decided only when the view is built; onClick hides it and clears the
        // preference on the first tap.
        if (isNeedToShowIndicator()) {
            menuTZFG.setIndicatorVisible(View.VISIBLE);
        }

        menuAsk.setMenuName("问股");
        menuAsk.setDivVisible(View.INVISIBLE);
        menuAsk.setMenuIcon(R.drawable.icon_menu_ask);

        // Holds the server-provided entries; rows are filled by MenuAdapter and taps go to
        // onItemClick.
        lvMenus = (ListView) findViewById(R.id.lv_menu);
        mAdapter = new MenuAdapter();
        lvMenus.setAdapter(mAdapter);
        lvMenus.setOnItemClickListener(this);

        // =======分割线
        tvDivTzfg2AskTop = (TextView) findViewById(R.id.tv_div_tzfg_2_ask_1);
        tvDivTzfg2AskBottom = (TextView) findViewById(R.id.tv_div_tzfg_2_ask_2);
        tvDivList2Bottom = (TextView) findViewById(R.id.tv_div_list_2_bottom);
        rlBottomContainer = (RelativeLayout) findViewById(R.id.rl_bottom);

        // =======设置区
        llSetContainer = (LinearLayout) findViewById(R.id.ll_setting_container);
        llCollectContainer = (LinearLayout) findViewById(R.id.ll_collect_container);

        ivCollect = (ImageView) findViewById(R.id.iv_collect);
        ivSet = (ImageView) findViewById(R.id.iv_setting);
        tvCollect = (TextView) findViewById(R.id.tv_collect);
        tvSet = (TextView) findViewById(R.id.tv_setting);

        // 设置点击事件
        rlLoginContainer.setOnClickListener(this);
        llSetContainer.setOnClickListener(this);
        llCollectContainer.setOnClickListener(this);
        menuMsg.setOnClickListener(this);
        menuPush.setOnClickListener(this);
        menuTZFG.setOnClickListener(this);
        menuAsk.setOnClickListener(this);

    }

    /**
     * 初始化菜单的数据
     */
    public void initData() {
        mUserInfo = RuntimeManager.getInstance().getmUserInfo();
        // Fetches the menu entries off the UI thread. The list stays empty until the task's
        // onPostExecute applies a non-empty result.
        new ReqSlideMenus().execute();
    }

    /**
     * 初始化资源
     */
    public void initRes() {
        // Every color and drawable is resolved through ThemeManager, so calling this again after a
        // theme switch repaints the view in the new theme.
        llBgcontainer.setBackgroundColor(ThemeManager.getColor(context, R.color.slide_menu_bg_color));
        rlLoginContainer.setBackgroundColor(ThemeManager.getColor(context, R.color.slide_menu_login_bg_color));
        tvLogin.setTextColor(ThemeManager.getColor(context, R.color.slide_menu_login_text_color));

        rlBottomContainer.setBackgroundColor(ThemeManager.getColor(context, R.color.slide_menu_item_bg_color));
        ivCollect.setImageResource(ThemeManager.getDrawableRes(context, R.drawable.icon_collect));
        ivSet.setImageResource(ThemeManager.getDrawableRes(context, R.drawable.icon_setting));

        tvSet.setTextColor(ThemeManager.getColor(context, R.color.slide_menu_bottom_text_color));
        tvCollect.setTextColor(ThemeManager.getColor(context, R.color.slide_menu_bottom_text_color));

        tvDivTzfg2AskTop.setBackgroundColor(ThemeManager.getColor(context, R.color.slide_menu_div_tzfg_2_ask_color));
        tvDivTzfg2AskBottom.setBackgroundColor(ThemeManager.getColor(context, R.color.slide_menu_div_tzfg_2_ask_color));
        tvDivList2Bottom.setBackgroundColor(ThemeManager.getColor(context, R.color.slide_menu_div_tzfg_2_ask_color));

    }

    @Override
    public void notifyThemeChanged() {
        initRes();
    }

    @Override
    public void onClick(View v) {
        // Each case starts an activity and then casts context to Activity for the slide-in
        // animation, so this view needs an Activity context. Each case also logs a trace event
        // named after the entry.
        switch (v.getId()) {
            case R.id.rl_login_container: // 登录注册
                // When a user is logged in, a tap on the header does nothing; only logged-out
                // users are sent to the login screen.
                if (!RuntimeManager.getInstance().isUserLogined()) {
                    Intent intent = new Intent(context, LoginAndRegisterActivity.class);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.cataleptic);

                    //打断点插码
                    StatisticalUtil.saveUserAct2Razor(context, "per.login", null, null, "1", null, null, null, null, null);
                }
                break;
            case R.id.menu_msg: // 我的消息推送
                // This intent variable lives in the switch body's shared scope, so the later cases
                // assign and reuse it. The login case declares its own intent inside the if.
                Intent intent = new Intent(context, PushMsgActivity.class);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.cataleptic);

                //打断点插码
                StatisticalUtil.saveUserAct2Razor(context, "per.message", null, null, "1", null, null, null, null, null);
                break;
            case R.id.menu_push: // 及时推送
                intent = new Intent(context, PushSettingActivity.class);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.cataleptic);

                //打断点插码
                StatisticalUtil.saveUserAct2Razor(context, "per.push", null, null, "1", null, null, null, null, null);
                break;
            case R.id.menu_tzfg: // 投资风格
                if (isNeedToShowIndicator()) { // 需要显示小标
                    // Storing false makes isNeedToShowIndicator return false from now on, so the
                    // badge stays hidden in menus built later as well.
                    SPConfig.saveBooleanSPValue(context, "hexin_preference", "is_nedd_indicator_tzfg", false);
                    menuTZFG.setIndicatorVisible(View.INVISIBLE);
                }

                intent = new Intent(context, QuestionActivity.class);
                intent.putExtra("content_type", 1);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.cataleptic);

                //打断点插码
                StatisticalUtil.saveUserAct2Razor(context, "per.report", null, null, "1", null, null, null, null, null);
                break;
            case R.id.menu_ask: // 问股
                intent = new Intent(context, AskActivity.class);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.cataleptic);

                //打断点插码
                StatisticalUtil.saveUserAct2Razor(context, "per.iwencai", null, null, "1", null, null, null, null, null);

                //问股点击日志
                StatisticalUtil.saveCountToServer(context, "gsrd_wengu");
                break;
            case R.id.ll_collect_container: // 我的收藏
                // getContext() returns the same Context that was passed to the constructor, so
                // these cases behave like the ones that use the field.
                intent = new Intent(getContext(), CollectionActivity.class);
                getContext().startActivity(intent);
                ((Activity) getContext()).overridePendingTransition(R.anim.slide_in_right, R.anim.cataleptic);

                //打断点插码
                StatisticalUtil.saveUserAct2Razor(context, "per.fav", null, null, "1", null, null, null, null, null);

                //点击数据统计
                UmsAgent.onEvent(getContext(), "gsrd_wdsc");
                // This click is counted three ways: by UmsAgent, by the app's own server counter,
                // and by MobclickAgent.
                StatisticalUtil.saveCountToServer(getContext(), "gsrd_wdsc");
                //MobClickData
                MobclickAgent.onEvent(getContext(), "gsrd_wdsc");
                break;
            case R.id.ll_setting_container: // 设置
                intent = new Intent(getContext(), SettingActivity.class);
                getContext().startActivity(intent);
                ((Activity) getContext()).overridePendingTransition(R.anim.slide_in_right, R.anim.cataleptic);

                //打断点插码
                StatisticalUtil.saveUserAct2Razor(context, "per.set", null, null, "1", null, null, null, null, null);

                //点击数据统计
                UmsAgent.onEvent(getContext(), "gsrd_shezhi");
                // The Mobclick event that follows uses a different name from the two counters
                // here.
                StatisticalUtil.saveCountToServer(getContext(), "gsrd_shezhi");
                //MobClickData
                MobclickAgent.onEvent(getContext(), "ClickSetting");
                break;
            default:
                break;
        }
    }

    /**
     * 根据slideItemInfo跳转页面
     */
    private void jumpToPage(SlideItemInfo info) {
        // A null info opens nothing.
        if (info != null) {
            int viewType = info.getViewType();
            // View types 0 and 5 open the item's URL in BrowserActivity. NGZZ and GSPT open
            // TemplateListActivity, which also receives the view type. Any other type has no case,
            // and nothing opens.
            switch (viewType) {
                // 网页类型
                case 0:
                case 5: {
                    Intent intent = new Intent(getContext(), BrowserActivity.class);
                    intent.putExtra("name", info.getName());
                    intent.putExtra("url", info.getDataUrl());
                    getContext().startActivity(intent);
                    ((Activity) getContext()).overridePendingTransition(R.anim.slide_in_right, R.anim.cataleptic);
                    break;
                }
                // 模板列表类型
                case ViewCreatorFactory.NGZZ:
                case ViewCreatorFactory.GSPT: {
                    Intent intent = new Intent(getContext(), TemplateListActivity.class);
                    intent.putExtra("viewType", viewType);
                    intent.putExtra("name", info.getName());
                    intent.putExtra("url", info.getDataUrl());
                    getContext().startActivity(intent);
                    ((Activity) getContext()).overridePendingTransition(R.anim.slide_in_right, R.anim.cataleptic);
                    break;
                }
            }
        }

    }

    /**
     * list的点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes menuInfos directly, the same list that MenuAdapter draws from.
        SlideItemInfo info = menuInfos.get(position);
        if (info != null) {

            // The stat event id comes from the server item. Both counters below are sent even when
            // there is no network and the page does not open.
            String eventId = info.getStatId();
            //点击数据统计
            UmsAgent.onEvent(getContext(), eventId);
            //向服务器请求点击次数
            StatisticalUtil.saveCountToServer(getContext(), eventId);
            //网络已连接
            if (HttpUtil.isNetworkConnected(getContext())) {
                jumpToPage(info);
            } else {
                ToastUtil.showToast(R.string.no_net);
            }

            // The trace event is chosen by display name: 日历 gives per.rili, 数据 gives per.data, and
            // any other name gives per.xuangu. It is recorded whether or not the page opened.
            if(info.getName().equals("日历")){
                //打断点插码
                StatisticalUtil.saveUserAct2Razor(context, "per.rili", null, null, "1", null, null, null, null, null);
            }else if(info.getName().equals("数据")){
                //打断点插码
                StatisticalUtil.saveUserAct2Razor(context, "per.data", null, null, "1", null, null, null, null, null);
            }else {
                //打断点插码
                StatisticalUtil.saveUserAct2Razor(context, "per.xuangu", null, null, "1", null, null, null, null, null);
            }

        } else {
            Log.e(sTag, "onItemClick():info is null");
        }
    }

    /**
     * 异步请求数据
     */
    public class ReqSlideMenus extends AsyncTask<Void, Void, Integer> {

        /**
         * Written on the background thread and read in onPostExecute, so the outer list is
         * replaced only on the UI thread.
         */
        List<SlideItemInfo> tempMenuInfos;

        @Override
        protected Integer doInBackground(Void... params) {
            SlideContentBiz contentBiz = new SlideContentBiz();
            tempMenuInfos = contentBiz.getSlideInfos(context);
            // -1 means a non-empty list came back. A null or empty result gives 0, which
            // onPostExecute ignores, so the current entries stay in place.
            if (tempMenuInfos != null && tempMenuInfos.size() > 0) {
                return -1;
            } else {
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            switch (result) {
                case -1:
                    // Replacing the field is enough, because MenuAdapter reads menuInfos again on
                    // each call.
                    menuInfos = tempMenuInfos;
                    // 刷新list列表
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 菜单适配器
     */
    public class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return menuInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return menuInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            SlidemenuItemView itemView;
            SlideItemInfo itemInfo = menuInfos.get(position);

            // New rows turn off local icons, so a theme change does not replace the remote icon
            // with the item view's default drawable. Recycled rows already have this setting.
            if (convertView == null) {
                itemView = new SlidemenuItemView(context);
                itemView.setIconLocal(false);
            } else {
                itemView = (SlidemenuItemView) convertView;
            }
            // 显示ICON
            if (imageLoaderReady) {
                // Also runs for recycled rows, replacing the previous row's icon. When the loader
                // is not ready, no icon is set here.
                imageLoader.displayImage(itemInfo.getIconUrl(), itemView.getIvMenuLogo(), menuIconoptions);
            }

            itemView.setMenuName(itemInfo.getName());

            return itemView;
        }
    }

    /**
     * 判断是否需要显示投资风格菜单的小标
     */
    private boolean isNeedToShowIndicator() {
        // Defaults to true when the key has never been written, so a fresh install shows the
        // badge.
        return SPConfig.getBooleanSPValue(context, "hexin_preference", "is_nedd_indicator_tzfg", true);
    }

    @Override
    public void onUserINfoChanged() {
        // Reloads the user info and refreshes the avatar and name. Empty fields show the default
        // avatar and the login prompt.
        mUserInfo = RuntimeManager.getInstance().getmUserInfo();
        initUserInfo();
    }
}
