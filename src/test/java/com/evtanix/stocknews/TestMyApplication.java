/*
 * Resets the static singletons, cached login objects, toast holders and theme listener list before
 * the real start-up runs, and deletes the app's files directory, so each test's application begins
 * as a fresh process would. The fields are written by reflection through set. Only after every
 * reset does super.onCreate run, so MyApplication's own start-up sees the cleared state.
 */
package com.evtanix.stocknews;

import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.db.MyDatabaseHelper;
import com.evtanix.stocknews.loginmanager.GSRDUserInfo;
import com.evtanix.stocknews.loginmanager.TencentOperationManager;
import com.evtanix.stocknews.loginmanager.WXLoginInfo;
import com.evtanix.stocknews.loginmanager.WeiXinOperationManager;
import com.evtanix.stocknews.runtimemanager.RuntimeManager;
import com.evtanix.stocknews.tools.CommonUtil;
import com.evtanix.stocknews.tools.ToastUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/**
 * The app as each test starts it (robolectric.properties names it): the statics and files that would not outlive
 * the app's process are reset first, as a new process starts them, then MyApplication runs as it is.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        // If a field is renamed or removed in the app, getDeclaredField throws, and start-up fails
        // here instead of letting a test run on state left from an earlier test.
        try {
            set(RuntimeManager.class, "mInstance", null);
            set(RuntimeManager.class, "mUserInfo", new GSRDUserInfo());
            set(MyDatabaseHelper.class, "helper", null);
            set(WeiXinOperationManager.class, "weiXinOperationManager", null);
            set(WeiXinOperationManager.class, "wxLoginInfo", new WXLoginInfo());
            set(TencentOperationManager.class, "mLoginCallBack", null);
            set(TencentOperationManager.class, "mUserId", null);
            set(ToastUtil.class, "mApplication", this);
            set(ToastUtil.class, "toast", null);
            // The list is cleared in place, so the same list object stays in the field. Without
            // this, listeners left by an earlier test's screens would still be held and called.
            Field listeners = ThemeManager.class.getDeclaredField("onThemeChangeListeners");
            listeners.setAccessible(true);
            ((List<?>) listeners.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Removes files an earlier test wrote, such as the slide data cache that WebTest.launch
        // waits for, so start-up has to write them again.
        CommonUtil.delFiles(new File("/data/data/com.evtanix.stocknews/files"));
        super.onCreate();
    }

    /**
     * Writes a static field whatever its access modifier. The null target works only because every
     * field named above is static; an instance field would make f.set throw.
     */
    private static void set(Class<?> c, String name, Object value) throws ReflectiveOperationException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
