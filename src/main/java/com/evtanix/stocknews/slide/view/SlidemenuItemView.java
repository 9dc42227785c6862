/*
 * Draws one side menu row from the slide_menu_items layout: an icon, a name, a badge and a divider
 * line. Both constructors inflate the layout, look up the children and apply theme colors. Each
 * then registers with ThemeManager, so every theme change reruns initRes. For rows with local
 * icons, initRes also resets the icon from iconRes. SlideMenuView turns this off for rows whose
 * icons load from URLs.
 */
package com.evtanix.stocknews.slide.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.stocknews.R;
import com.evtanix.stocknews.common.theme.OnThemeChangeListener;
import com.evtanix.stocknews.common.theme.ThemeManager;

/**
 * 侧滑菜单每一项的view
 *
 */
public class SlidemenuItemView extends RelativeLayout implements OnThemeChangeListener {
    private Context context;

    RelativeLayout rlMenuItemContainer;

    ImageView ivMenuLogo;
    ImageView ivIndicator;

    TextView tvMenuName;

    TextView tvDiv;

    /**
     * The icon that initRes reapplies on a theme change; setMenuIcon keeps it in step with the
     * icon shown.
     */
    int iconRes = R.drawable.icon_menu_msg;

    /**
     * When false, initRes leaves the icon alone, so an icon set from elsewhere survives theme
     * changes.
     */
    boolean isIconLocal = true;

    public SlidemenuItemView(Context context) {
        super(context);
        this.context = context;
        initMenuView();
        ThemeManager.addThemeChangeListener(this);
    }

    public SlidemenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initMenuView();
        ThemeManager.addThemeChangeListener(this);
    }

    /**
     * 初始化menuview
     */
    public void initMenuView() {
        // Inflates into this layout; initViews must then find the children before initRes colors
        // them.
        LayoutInflater.from(context).inflate(R.layout.slide_menu_items, this);
        initViews();
        initRes();
    }

    /**
     * 初始化控件
     */
    public void initViews() {
        rlMenuItemContainer = (RelativeLayout) findViewById(R.id.rl_menu_item_container);
        ivMenuLogo = (ImageView) findViewById(R.id.iv_menu_logo);
        ivIndicator = (ImageView) findViewById(R.id.iv_indicator);
        tvMenuName = (TextView) findViewById(R.id.tv_menu_name);
        tvDiv = (TextView) findViewById(R.id.tv_menu_div);

    }

    /**
     * 初始化资源
     */
    public void initRes() {
        rlMenuItemContainer.setBackgroundColor(ThemeManager.getColor(context, R.color.slide_menu_item_bg_color));
        tvDiv.setBackgroundColor(ThemeManager.getColor(context, R.color.slide_menu_item_div_color));
        tvMenuName.setTextColor(ThemeManager.getColor(context, R.color.slide_menu_item_name_color));
        if (isIconLocal) {
            ivMenuLogo.setImageResource(iconRes);
        }
    }

    /**
     * 设置指示标记是否可视
     */
    public void setIndicatorVisible(int visible) {
        ivIndicator.setVisibility(visible);
    }

    public ImageView getIvMenuLogo() {
        return this.ivMenuLogo;
    }

    public void setMenuName(String name) {
        tvMenuName.setText(name);
    }

    public void setMenuIcon(int resId) {
        ivMenuLogo.setImageResource(resId);
        iconRes = resId;
    }

    public void setDivVisible(int visible) {
        tvDiv.setVisibility(visible);
    }

    @Override
    public void notifyThemeChanged() {
        initRes();
    }

    /**
     * Takes effect at the next initRes and does not change the icon already shown.
     */
    public void setIconLocal(boolean isIconLocal) {
        this.isIconLocal = isIconLocal;
    }
}
