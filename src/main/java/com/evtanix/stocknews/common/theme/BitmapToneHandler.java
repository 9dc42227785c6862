/*
 * Produces a darkened copy of a bitmap by drawing it through a color-scaling filter onto a new
 * ARGB_8888 bitmap of the same size, leaving the source unchanged.
 */
package com.evtanix.stocknews.common.theme;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * 图像工具类
 */
public class BitmapToneHandler {
    public static final int FLAG_LUM = 1;     //亮度处理标记
    private Paint paint;
    private ColorMatrix mLightnessMatrix;

    /**
     * Factor applied to R, G and B: 1 keeps the colors, lower values darken them.
     */
    private float mLumValue = 0.7f; //默认明度

    public BitmapToneHandler() {
        this.paint = new Paint();
        paint.setAntiAlias(true);
    }

    public Bitmap handleImage(Bitmap srcBitmap) {
        Bitmap descBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(descBitmap);
        if (mLightnessMatrix == null) {
            //create
            mLightnessMatrix = new ColorMatrix();
        }
        //reset
        mLightnessMatrix.reset();
        //设置亮度
        mLightnessMatrix.setScale(mLumValue, mLumValue, mLumValue, 1);

        // Each RGB channel is multiplied by mLumValue and alpha is kept, so a red of 200 becomes
        // 140 at 0.7.
        paint.setColorFilter(new ColorMatrixColorFilter(mLightnessMatrix));
        canvas.drawBitmap(srcBitmap, 0, 0, paint);
        return descBitmap;
    }


}
