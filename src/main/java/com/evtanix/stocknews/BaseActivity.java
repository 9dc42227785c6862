/*
 * Base for the app's screens. It registers with ThemeManager for theme changes while the screen
 * exists. It reapplies themed resources through initResource on every resume, and it closes the
 * screen on a fast rightward swipe seen in dispatchTouchEvent. A subclass can install an
 * OnInteceptTouchListener to pre-process touches, which turns the swipe-to-close gesture off.
 * finish adds a slide-out exit animation.
 */
package com.evtanix.stocknews;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.evtanix.stocknews.common.theme.OnThemeChangeListener;
import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.tools.StatisticalUtil;

public abstract class BaseActivity extends Activity implements OnThemeChangeListener {

    public static final int SUCCESS_FOR_REFREASH = 0;

    public static final int SUCCESS_FOR_LOADMORE = 1;
    
    /**
     * Coordinates of the last ACTION_DOWN, compared with the ACTION_UP position to measure the
     * swipe.
     */
    float mFirstDownMotionX;
    float mFirstDownMotionY;
    /**
     * Created on the first touch and recycled in onDestroy.
     */
    private VelocityTracker velocityTracker;
    /**
     * Value passed to StatisticalUtil when a swipe closes the screen; subclasses set it, and it
     * may stay null.
     */
    protected String backObj;
    protected OnInteceptTouchListener onIntecepterTouchListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.addThemeChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, not only on create, so a theme changed while the screen was
        // hidden is applied when it returns.
        initResource();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ThemeManager.removeThemeChangeListener(this);
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    public static interface OnInteceptTouchListener {
        void onInterceptdispatchTouchEvent(MotionEvent ev);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.cataleptic, R.anim.slide_out_right);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = false;
        // With a listener installed, each event goes to it and then to the views, and no swipe
        // tracking happens.
        if (onIntecepterTouchListener != null) {
            onIntecepterTouchListener.onInterceptdispatchTouchEvent(ev);
            result = super.dispatchTouchEvent(ev);
        } else {
            float x = ev.getX();
            float y = ev.getY();
            if (velocityTracker == null) //手指触摸屏幕速度
                velocityTracker = VelocityTracker.obtain();
            velocityTracker.addMovement(ev);
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mFirstDownMotionX = x;
                    mFirstDownMotionY = y;
                    break;
                case MotionEvent.ACTION_UP:
                    // Units of 1000 give pixels per second. Example: down at (100, 200) and up at
                    // (300, 250) give dx 200, which beats |dy| 50 and the 150 px minimum, so a
                    // velocity above 300 px/s closes the screen.
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    // 向右快速滑动足够距离时关闭页面
                    if (x - mFirstDownMotionX > Math.abs(y - mFirstDownMotionY)
                        && velocity > 300.0F
                        && x - mFirstDownMotionX > 150.0F) {
                        finish();
                        StatisticalUtil.saveUserAct2Razor(BaseActivity.this, backObj, null,
                            null, "2", null, null, null, null, null);
                        // Returning true consumes the ACTION_UP, so child views never see the
                        // release that closed the screen.
                        return true;
                    }
                    break;
                default:
                    break;
            }
            result = super.dispatchTouchEvent(ev);
        }

        return result;
    }

    public void setOnIntecepterTouchListener(OnInteceptTouchListener onIntecepterTouchListener) {
        this.onIntecepterTouchListener = onIntecepterTouchListener;
    }

    public abstract void initResource();

    @Override
    public abstract void notifyThemeChanged();

}
