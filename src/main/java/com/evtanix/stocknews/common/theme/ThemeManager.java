/*
 * Holds the app-wide day or night theme in static state and turns a day resource id into the id to
 * use for the current theme. Each resource kind (color, bitmap, drawable) has a pair of
 * SparseIntArray tables keyed by the day id. The first lookup of an id finds its "<name>_night"
 * resource by name and fills both tables at once, and later lookups read the table directly.
 * Bitmaps come from BitmapCacheManager and, outside day mode, can be darkened through
 * BitmapToneHandler. changeMode flips the theme and calls every registered listener.
 */
package com.evtanix.stocknews.common.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.SparseIntArray;

import com.evtanix.stocknews.cache.BitmapCacheManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 主题管理器
 */
public class ThemeManager {
    public static final String TAG = "ThemeManager";
    /**
     * Appended to a day entry name to find its night resource, e.g. "icon_back" becomes
     * "icon_back_night", which must have the same type and be in the app package.
     */
    public static final String STR_NIGHTRES_END = "_night";

    /**
     * day theme
     */
    public static final int DAY = 0;

    /**
     * night theme
     */
    public static final int NIGHT = 1;

    /**
     * getCacheCollect picks its table by this value, so changing it sends later lookups to the
     * other table without clearing either one.
     */
    private static int mCurrentTheme = DAY;

    /**
     * for handler BitMap
     */
    private static BitmapToneHandler bitmapToneHandler = new BitmapToneHandler();

    /**
     * [collectType][dayOrNight], collectType:1(Color) 2(Bitmap) 3(Drawable)
     */
    private static HashMap<String, SparseIntArray> mappings = new HashMap<>();

    /**
     * Holds strong references, so a listener stays registered until removeThemeChangeListener is
     * called with it.
     */
    private static List<OnThemeChangeListener> onThemeChangeListeners = new ArrayList<>();

    static {
        // The COLLECT_* values are compile-time constants, so they can be used here though
        // declared further down, and mappings is already assigned because its initializer comes
        // before this block.
        initCollections();
    }

    /**
     * Creates six empty tables, one per kind and theme, under the keys "10", "11", "20", "21",
     * "30" and "31"; getCacheCollect relies on all of them existing.
     */
    private static void initCollections() {
        mappings.put(getKey(COLLECT_COLOR, DAY), new SparseIntArray());
        mappings.put(getKey(COLLECT_COLOR, NIGHT), new SparseIntArray());

        mappings.put(getKey(COLLECT_BITMAP, DAY), new SparseIntArray());
        mappings.put(getKey(COLLECT_BITMAP, NIGHT), new SparseIntArray());

        mappings.put(getKey(COLLECT_DRAWABLE, DAY), new SparseIntArray());
        mappings.put(getKey(COLLECT_DRAWABLE, NIGHT), new SparseIntArray());

    }

    // 只会存在Drawable中
    public static final String STR_DRAWABLE = "drawable";
    /**
     * Compared case-insensitively with the resource type name in mappingRes, and both bitmap and
     * drawable lookups require "drawable".
     */
    public static final String STR_COLOR = "color";

    // for collections:key
    public static final int COLLECT_COLOR = 1;
    public static final int COLLECT_BITMAP = 2;
    public static final int COLLECT_DRAWABLE = 3;

    /**
     * Accepts only DAY or NIGHT and throws for anything else; unlike changeMode, it does not call
     * notifyThemeChanged, so listeners are not told of the switch.
     */
    public static void setCurrentTheme(final int theme) {
        if (theme == DAY || theme == NIGHT) {
            if (mCurrentTheme != theme) {
                mCurrentTheme = theme;
            }
        } else {
            throw new IllegalArgumentException("you input theme is not correct!");
        }
    }

    /**
     * 获取当前主题模式
     *
     * @return DAY or NIGHT
     * @see {@link #DAY}
     * @see {@link #NIGHT}
     */
    public static int getCurrentTheme() {
        return mCurrentTheme;
    }

    /**
     * Returns dayKey itself in day mode and the mapped night id in night mode, or 0 for a null
     * context. SparseIntArray returns 0 for an absent key, so a miss runs mappingRes to fill both
     * tables and the second get reads the new entry; mappingRes throws when dayKey is not a
     * drawable or has no night resource.
     */
    public static int getDrawableRes(final Context context, final int dayKey) {
        int drawableResId = 0;

        if (context != null) {
            final SparseIntArray cache = getCacheCollect(COLLECT_DRAWABLE);

            if (cache == null) {
                throw new NullPointerException("getDrawableRes():cache collect is null");
            }
            Integer resId = cache.get(dayKey);

            if (resId == null || resId == 0) {
                mappingRes(context, STR_DRAWABLE, COLLECT_DRAWABLE, dayKey);

                resId = cache.get(dayKey);
            }
            drawableResId = resId;
        }

        return drawableResId;
    }

    /**
     * Uses the same two-step lookup over the color tables, then resolves the chosen id through
     * Resources.getColor, so the result is a color value, not an id.
     */
    public static int getColor(final Context context, final int colorKey) {
        int color = 0;
        if (context != null) {
            final SparseIntArray cache = getCacheCollect(COLLECT_COLOR);
            if (cache == null) {
                throw new NullPointerException("getColor():cache collect is null");
            }

            Integer resId = cache.get(colorKey);
            if (resId == 0 || resId == null) {
                // 映射资源
                mappingColorRes(context, colorKey);
                // 重新从collection中取出
                resId = cache.get(colorKey);
            }

            color = context.getResources().getColor(resId);
        }

        return color;
    }

    /**
     * create bitmap for the local resource id.
     *
     * @param context
     * @param dayKey  day mod drawable resource ID
     * @param pageKey page ID
     */
    public static Bitmap getBitmap(Context context, int pageKey, int dayKey) {
        // Maps dayKey in the bitmap tables and passes the themed id with pageKey to
        // BitmapCacheManager; no tone change is applied here, because in night mode the id already
        // points to the separate _night image.
        if (context != null) {
            final SparseIntArray cache = getCacheCollect(COLLECT_BITMAP);

            Integer resId = cache.get(dayKey);
            // 这里需要判断两次，有可能是开始添加了，但是没有获取到值
            if (resId == null || resId == 0) {
                mappingBitmapRes(context, dayKey);

                resId = cache.get(dayKey);
            }

            if (resId != null && context != null) {
                return BitmapCacheManager.getInstance().getBitmap(context, pageKey, resId);
            }
        }
        return null;
    }

    /**
     * 获取已经变换过的图片
     *
     * @param bitmap
     */
    public static Bitmap getTransformedBitmap(final Bitmap bitmap) {
        Bitmap targetBitmap;

        if (bitmap == null) {
            targetBitmap = null;
        } else {
            // Any theme other than DAY gets a new darkened copy from handleImage, while DAY
            // returns the same instance, so callers must not assume they hold a copy.
            if (mCurrentTheme != DAY) {
                targetBitmap = bitmapToneHandler.handleImage(bitmap);
            } else {
                targetBitmap = bitmap;
            }
        }

        return targetBitmap;
    }

    /**
     * 获取已经变换过的图片
     *
     * @param context
     * @param resId   查找的图片id
     */
    public static Bitmap getTransformedBitmap(final Context context, final int resId) {
        // Unlike getBitmap, resId is used as given and is not mapped to a night resource, so in
        // night mode the darkening alone changes the image.
        Bitmap bitmap = BitmapCacheManager.getInstance().getBitmap(context, resId);
        return getTransformedBitmap(bitmap);
    }

    /**
     * 获取已经变换过的图片
     *
     * @param context
     * @param resId   查找的图片id
     * @param pageKey page ID
     */
    public static Bitmap getTransformedBitmap(final Context context, final int pageKey, final int resId) {
        Bitmap bitmap = BitmapCacheManager.getInstance().getBitmap(context, pageKey, resId);
        return getTransformedBitmap(bitmap);
    }

    /**
     * Only the bitmaps cached for pageKey are handed back to BitmapCacheManager, and the mapping
     * tables are kept.
     */
    public static void recycleResource(final int pageKey) {
        BitmapCacheManager.getInstance().recycleBitmap(pageKey);
    }

    /**
     * 注册Int 到 Int的映射
     *
     * @param context
     * @param dayRes  白天资源的Id
     */
    private static void mappingColorRes(final Context context, final int dayRes) {
        mappingRes(context, STR_COLOR, COLLECT_COLOR, dayRes);
    }

    private static void mappingBitmapRes(final Context context, final int dayKey) {
        mappingRes(context, STR_DRAWABLE, COLLECT_BITMAP, dayKey);
    }

    /**
     * @param context
     * @param typeNameStr 资源类型
     * @param collectKey  键值
     * @param dayKey      白天资源id
     * @see {@link #COLLECT_BITMAP}
     * @see {@link #COLLECT_COLOR}
     * @see {@link #COLLECT_DRAWABLE}
     */
    private static void mappingRes(final Context context, final String typeNameStr, final int collectKey, final int dayKey) {
        // Reads the entry and type names of dayKey, checks the type against typeNameStr and looks
        // up entry plus "_night" of the same type in the app package. getIdentifier returns 0 when
        // no such resource exists, and that case throws. On success both tables of the kind are
        // written together, day mapping to itself and night to the night id, so after a theme
        // switch the entry is already mapped.
        if (context == null) {
            throw new NullPointerException("mappingRes():content is null");
        }

        if (collectKey != COLLECT_BITMAP && collectKey != COLLECT_DRAWABLE && collectKey != COLLECT_COLOR) {
            throw new IllegalArgumentException("mappingRes():collectkey is not correct!");
        }

        Resources res = context.getResources();
        // Resources throws NotFoundException here when dayKey is not a resource id of this app.
        String entryName = res.getResourceEntryName(dayKey); // default resource
        String typeName = res.getResourceTypeName(dayKey); // default type
        if (typeNameStr == null || !typeNameStr.equalsIgnoreCase(typeName)) {
            throw new IllegalArgumentException("mappingRes():type is not correct,now type is " + typeName + "，need type=" + typeNameStr);
        }

        if (entryName != null && !"".equals(entryName)) {
            String nightEntryName = entryName + STR_NIGHTRES_END;
            int nightKey = res.getIdentifier(nightEntryName, typeName, context.getPackageName());

            if (nightKey == 0) {
                throw new IllegalArgumentException("mappingRes():resource name is not standard, please fix it!for example:res+'_night' ");
            }
            // 更新集合
            mappings.get(getKey(collectKey, DAY)).put(dayKey, dayKey);
            mappings.get(getKey(collectKey, NIGHT)).put(dayKey, nightKey);
        }
    }

    /**
     * 根据传进来的collectKey，返回当前的SparseIntArray
     *
     * @param collectKey
     * @see {@link #COLLECT_BITMAP}
     * @see {@link #COLLECT_COLOR}
     * @see {@link #COLLECT_DRAWABLE}
     */
    private static SparseIntArray getCacheCollect(final int collectKey) {
        // Builds the key the same way as getKey, so COLLECT_BITMAP in NIGHT reads "21". The throw
        // is reached only for a collectKey outside 1 to 3, because mCurrentTheme is only ever DAY
        // or NIGHT and all six tables exist from class load.
        String cacheCollectName = "" + collectKey + mCurrentTheme;
        SparseIntArray cache = mappings.get(cacheCollectName);

        if (cache == null) {
            throw new IllegalArgumentException("your input key is illegal!");
        }
        return cache;
    }

    /**
     * Validates both parts and joins them as digits; each part has one digit, so every key is
     * distinct, e.g. COLLECT_DRAWABLE with NIGHT gives "31".
     */
    private static String getKey(final int key, final int dayorNight) {
        if (key != COLLECT_DRAWABLE && key != COLLECT_BITMAP && key != COLLECT_COLOR) {
            throw new IllegalArgumentException("your input key is illegal!");
        }

        if (dayorNight != DAY && dayorNight != NIGHT) {
            throw new IllegalArgumentException("your input dayorNight is illegal!");
        }

        return "" + key + dayorNight;
    }

    /**
     * 修改当前主题
     */
    public static void changeMode() {
        // Toggles between the two themes, then tells the listeners, which setCurrentTheme does not
        // do.
        if (mCurrentTheme == DAY) {
            mCurrentTheme = NIGHT;
        } else {
            mCurrentTheme = DAY;
        }

        // 通知主题变化
        notifyThemeChanged();
    }

    /**
     * 获取当前主题Name
     */
    public static String getCurrentThemeName() {
        return mCurrentTheme == DAY ? "day" : "night";
    }

    public static void addThemeChangeListener(OnThemeChangeListener onThemeChangeListener) {
        // contains uses equals, so a listener equal to one already registered is not added twice,
        // and null is ignored.
        if (null != onThemeChangeListener && !onThemeChangeListeners.contains(onThemeChangeListener)) {
            onThemeChangeListeners.add(onThemeChangeListener);
        }
    }

    public static void removeThemeChangeListener(final OnThemeChangeListener onThemeChangeListener) {
        if (onThemeChangeListener != null) {
            onThemeChangeListeners.remove(onThemeChangeListener);
        }
    }

    public static void notifyThemeChanged() {
        if (onThemeChangeListeners != null) {
            // Listeners run in registration order on the calling thread, and one that adds or
            // removes listeners inside this loop makes the ArrayList iterator throw
            // ConcurrentModificationException.
            for (OnThemeChangeListener onThemeChangeListener : onThemeChangeListeners) {
                onThemeChangeListener.notifyThemeChanged();
            }
        }
    }
}
