/*
 * Full-screen preview of one image. The URL from the extra "previewUrl" is downloaded on the
 * shared thread pool, then the result is applied on the UI thread, with the progress bar hidden
 * either way. A missing URL or a null bitmap shows a toast instead. Tapping the background closes
 * the activity.
 */
package com.evtanix.stocknews;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.evtanix.android.common.util.HexinThreadPool;
import com.evtanix.stocknews.tools.HttpUtil;

/**
 * 图片预览：显示extra "previewUrl"的图片，点击关闭
 */
public class PreviewPicActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_pic);
        findViewById(R.id.bg_preview_pic).setOnClickListener(this);
        final ImageView ivPic = (ImageView) findViewById(R.id.iv_preview_pic);
        final View progressBar = findViewById(R.id.pb_preview_pic);
        final String url = getIntent().getStringExtra("previewUrl");
        HexinThreadPool.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // No download is attempted for a null or empty URL; that case is handled like a
                // failed download.
                final Bitmap bitmap = url == null || url.length() == 0 ? null : HttpUtil.downLoadImage(url);
                // Views may only be changed on the UI thread, so the result is handed back there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        if (bitmap != null) {
                            ivPic.setImageBitmap(bitmap);
                        } else {
                            Toast.makeText(PreviewPicActivity.this, R.string.preview_pic_failed,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The only registered view is the background, so any click closes the preview.
        finish();
    }
}
