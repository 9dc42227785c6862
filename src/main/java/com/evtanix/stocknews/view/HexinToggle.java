/*
 * Draws a two-state switch from bitmaps: a background and label that change with the checked
 * state, and a ball moved sideways when checked. A touch-down flips the state through
 * handleCheckEvent, which notifies the listener, moves the ball and redraws, while setChecked
 * changes the state without the listener. The view registers with ThemeManager on construction,
 * reloads its bitmaps and unchecked-text colour on a theme change, and needs onDestroy to
 * unregister.
 */
package com.evtanix.stocknews.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evtanix.stocknews.R;
import com.evtanix.stocknews.common.theme.OnThemeChangeListener;
import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.tools.TranslateUtil;

public class HexinToggle extends View implements OnThemeChangeListener {

    private int mType = TYPE_REPEAT;
    public static final int TYPE_ONCE = 1;
    public static final int TYPE_REPEAT = 0;

    /**
     * Counts touch toggles only; setChecked does not raise it, so in TYPE_ONCE mode code can still
     * change the state after the user's single toggle.
     */
    private int checkedCount = 0;
    private OnCheckedChangeListener mCheckedChangeListener = null;
    private boolean isChecked = false;
    /**
     * Empty by default so nothing visible is drawn; setting null skips drawText entirely.
     */
    private String mCheckedText = "";
    private String mUnCheckedText = "";

    // 球的图片
    private Bitmap ball = null;
    // 没有选中时的背景图
    private Bitmap bgUnChecked = null;
    // 选中时的背景图
    private Bitmap bgChecked = null;
    // 背景图的变化情况
    private Matrix bgMatrix = null;
    // 球的变化情况
    private Matrix ballMatrix = null;
    // 画笔
    private Paint imgPaint = null;
    // 字体画笔
    private Paint checkedTextPaint = null;
    private Paint unCheckedTextPaint = null;
    // 要绘制text的margin值
    private int checkedTextMargin = 0;
    /**
     * Label x offsets of 20 dip when checked and 44 dip when unchecked put the text on the side
     * away from the ball, which sits at 0 unchecked and 55 dip checked.
     */
    private int unCheckedTextMargin = 0;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(View view, boolean isChecked);
    }

    public HexinToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        ThemeManager.addThemeChangeListener(this);
        initComponent();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 首先绘制toggle的背景
        if (isChecked) {

            // 背景图
            canvas.drawBitmap(bgChecked, bgMatrix, imgPaint);
            // 绘制text
            if (mCheckedText != null) {
                // Baseline is 24 dip from the top; checked text is white, unchecked text uses the
                // theme colour set in initRes.
                canvas.drawText(mCheckedText, checkedTextMargin,
                        TranslateUtil.dip2px(getContext(), 24),
                        checkedTextPaint);
            }
        } else {
            // 背景图
            canvas.drawBitmap(bgUnChecked, bgMatrix, imgPaint);
            // 绘制text
            if (mUnCheckedText != null) {
                canvas.drawText(mUnCheckedText, unCheckedTextMargin,
                        TranslateUtil.dip2px(getContext(), 24),
                        unCheckedTextPaint);
            }
        }

        // 绘制球
        canvas.drawBitmap(ball, ballMatrix, imgPaint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean consume = true;
        // Toggling happens only on ACTION_DOWN, so one tap changes the state once; every other
        // action returns false.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            if (mType == TYPE_ONCE) {
                // checkedCount stays 0 until the first touch toggle, so with TYPE_ONCE later
                // presses are swallowed without changing state.
                if (checkedCount <= 0) {
                    handleCheckEvent();
                }
            } else {
                handleCheckEvent();
            }
        } else {
            consume = false;
        }

        return consume;
    }

    /**
     * 
     * 自定义view初始化
     */
    private void initComponent() {

        bgMatrix = new Matrix();
        ballMatrix = new Matrix();

        imgPaint = new Paint();

        unCheckedTextPaint = new Paint();
        unCheckedTextPaint.setAntiAlias(true);
        unCheckedTextPaint.setTextSize(TranslateUtil.dip2px(getContext(), 15));

        checkedTextPaint = new Paint();
        checkedTextPaint.setAntiAlias(true);
        checkedTextPaint.setColor(Color.WHITE);
        checkedTextPaint.setTextSize(TranslateUtil.dip2px(getContext(), 15));

        unCheckedTextMargin = TranslateUtil.dip2px(getContext(), 44);
        checkedTextMargin = TranslateUtil.dip2px(getContext(), 20);

        initRes();
    }

    private void initRes() {
        // Also run on each theme change, replacing the three bitmaps and the unchecked text
        // colour; the checked text stays white from initComponent.
        ball = ThemeManager.getBitmap(getContext(), 0, R.drawable.ball);

        bgUnChecked = ThemeManager.getBitmap(getContext(), 0, R.drawable.bg_white);
        bgChecked = ThemeManager.getBitmap(getContext(), 0, R.drawable.bg_red);
        
        int textColor = ThemeManager.getColor(getContext(), R.color.text_black_color);
        unCheckedTextPaint.setColor(textColor);
    }

    /**
     * 
     * 计算球的变换情况
     */
    private void calculateBallMatrix() {

        // Relies on alternation: a move to checked always starts from the unchecked state, where
        // the matrix is identity, so the ball ends exactly 55 dip right instead of piling up
        // offsets.
        if (isChecked) {
            ballMatrix.postTranslate(TranslateUtil.dip2px(getContext(), 55), 0);
        } else {
            ballMatrix.reset();
        }
    }

    /**
     * 
     * 处理点击事件
     */
    private void handleCheckEvent() {
        checkedCount ++;
        isChecked = !isChecked;

        // The listener is called after the flip, so it receives the new state, but before the ball
        // moves and the view is redrawn.
        if (mCheckedChangeListener != null) {
            mCheckedChangeListener.onCheckedChanged(this, isChecked);
        }

        // 计算球的变换情况
        calculateBallMatrix();
        invalidate();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {

        this.mCheckedChangeListener = listener;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public void setChecked(boolean isChecked) {

        // 代码设置checked时不回调监听
        if (this.isChecked ^ isChecked) {
            this.isChecked = isChecked;
            // 计算球的变换情况
            calculateBallMatrix();
            invalidate();
        }
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setCheckedText(String checkedText) {
        this.mCheckedText = checkedText;
    }

    public void setUnCheckedText(String unCheckedText) {
        this.mUnCheckedText = unCheckedText;
    }

    // =============================================================
    // Theme Change
    // =============================================================
    @Override
    public void notifyThemeChanged() {

        initRes();
        // Redraw is needed because onDraw only reads the bitmaps and paint already loaded.
        invalidate();
    }

    /**
     * Must be called when the view is discarded, since the constructor registered it with
     * ThemeManager.
     */
    public void onDestroy() {
        // 注销主题切换的监听
        ThemeManager.removeThemeChangeListener(this);
    }

}
