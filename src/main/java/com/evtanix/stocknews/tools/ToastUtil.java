/*
 * Shows toasts, keeping one shared Toast for string-resource text and a second for inflated
 * layouts, so repeated calls reuse those instances instead of building new ones. The delayed
 * variants post through a main-looper Handler, so they can be triggered from any thread.
 */
package com.evtanix.stocknews.tools;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.evtanix.stocknews.MyApplication;

/**
 * toast工具类
 */
public class ToastUtil {
    /**
     * Read once when the class is first loaded, so it holds whatever MyApplication.getInstance
     * returns at that moment; every toast here is built against it.
     */
    private static MyApplication mApplication = MyApplication.getInstance();
    private static Toast toast = null;
    private static Toast toastWithView = null;
    private static String hintText = null;
    private static View hintView = null;
    
    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;
    
    public static void showToast(int resId) {
        showToast(resId, LENGTH_SHORT);
    }
    
    public static void showToast(int resId, int time) {
        hintText = mApplication.getResources().getString(resId);
        // The first call creates the toast; later calls only replace its text and duration, so a
        // new message reuses the same toast.
        if (toast == null) {
            toast = Toast.makeText(mApplication, hintText, time);
        } else {
            toast.setText(hintText);
            toast.setDuration(time);
        }
        toast.show();
    }
    
    public static void showView(int LayoutRes){
        showView(LayoutRes , LENGTH_SHORT);
    }
    
    public static void showView(int LayoutRes  , int time){
        // A fresh view is inflated on every call, while the toast that holds it is created once,
        // centred and reused.
        hintView = LayoutInflater.from(mApplication).inflate(LayoutRes, null);
        if(toastWithView == null){
            toastWithView = new Toast(mApplication);
        }
        toastWithView.setView(hintView);
        toastWithView.setDuration(time);
        toastWithView.setGravity(Gravity.CENTER, 0, 0);
        toastWithView.show();
    }
    
    /**
     * 多线程显示toast
     * 延迟指定时间显示
     * @param resId
     * @param delay
     */
    public static void showToastDelayed(final int resId , long delay){
        showToastDelayed( resId , LENGTH_SHORT, delay);
    }

    /**
     * Bound to the main looper, so runnables posted from any thread run on the UI thread.
     */
    static Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * 多线程显示toast
     * 延迟指定时间显示
     * @param resId
     * @param time
     * @param delay
     */
    public static void showToastDelayed(final int resId , final int time ,long delay){
        // The delay is in milliseconds, and showToast then runs on the main thread where it
        // touches the shared toast.
        mHandler.postDelayed(new Runnable(){
            @Override
            public void run() {
                showToast( resId , time );
            }
        }, delay);
    }
}
