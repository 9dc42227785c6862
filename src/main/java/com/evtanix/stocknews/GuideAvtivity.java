/*
 * Shows a two-page swipeable intro of full-screen images and then opens MainActivity, either when
 * the second image is tapped or when the user keeps swiping at the last page. The inner adapter
 * sets up the shared Universal Image Loader singleton, builds both ImageViews once and hands the
 * same views to the ViewPager whenever a page is instantiated. The page-change listener moves the
 * dot indicator and detects an idle pager on the last page whose offset no longer changes.
 * finish() then releases the image drawables and the loader's memory cache.
 */
package com.evtanix.stocknews;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evtanix.stocknews.view.PageIndex;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class GuideAvtivity extends Activity {

    /**
     * Must match the number of entries in guideResIds and imageViews; getCount and the last-page
     * test both use it.
     */
    private static final int PAGE_COUNT = 2;

    private static final String LOG_TAG = "GuideAvtivity";

    private static final String RES_PREFIX = "res_";

    private ViewPager viewPager;
    private PageIndex pageIndex;
    private GuidePagerAdapter pagerAdapter;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // The adapter is built first so initViews can attach it to the pager right away.
        initAdapter();
        initViews();
    }

    @Override
    public void finish() {
        super.finish();
        if (pagerAdapter != null) {
            pagerAdapter.recycleImages();
        }
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
        }
    }

    private void initAdapter() {
        pagerAdapter = new GuidePagerAdapter();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.guide_view_pager);
        pageIndex = (PageIndex) findViewById(R.id.guide_page_index);
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());
        viewPager.setAdapter(pagerAdapter);
    }

    private void goToMain() {
        Intent intent = new Intent(GuideAvtivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Stays false until onPageSelected reports index PAGE_COUNT - 1, here 1.
         */
        private boolean onLastPage = false;
        private int lastScrollOffset = 0;
        private boolean scrollStopped = false;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // An unchanged offset means the user keeps swiping without the page moving
            scrollStopped = positionOffsetPixels - lastScrollOffset == 0;
            lastScrollOffset = positionOffsetPixels;
        }

        @Override
        public void onPageSelected(int position) {
            pageIndex.setCurrentPage(position);
            onLastPage = position == PAGE_COUNT - 1;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Leaves the guide only when the pager goes idle on the last page and the last two
            // scroll callbacks reported the same pixel offset.
            if (state == ViewPager.SCROLL_STATE_IDLE && onLastPage && scrollStopped) {
                goToMain();
            }
        }
    }

    private class GuidePagerAdapter extends PagerAdapter {

        /**
         * Universal Image Loader URI scheme for app drawables; the resource id is appended as a
         * number.
         */
        private final String imageUriPrefix = "drawable://";

        /**
         * Cleared if setting up the loader throws, in which case the image views are created with
         * no image.
         */
        private boolean imageLoaderReady = true;
        private ImageView[] imageViews;
        private int[] guideResIds;
        private ViewGroup.LayoutParams layoutParams;

        private GuidePagerAdapter() {
            try {
                // Initialises the shared loader singleton and sets the options used for both guide
                // images: memory cache on, disk cache off.
                imageLoader = ImageLoader.getInstance();
                imageLoader.init(ImageLoaderConfiguration.createDefault(GuideAvtivity.this));
                displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(false).build();
            } catch (Exception e) {
                imageLoaderReady = false;
            }

            // Filled before imageViews because createImageView reads guideResIds by index.
            guideResIds = new int[]{
                    R.drawable.guide_1,
                    R.drawable.guide_2
            };
            imageViews = new ImageView[]{
                    createImageView(0),
                    createImageView(1)
            };
            // Only the second, last image is tappable, giving a direct way to leave the guide.
            imageViews[1].setOnClickListener(new GoToMainClickListener());
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        private ImageView createImageView(int index) {
            ImageView imageView = new ImageView(GuideAvtivity.this);
            if (imageLoaderReady) {
                imageLoader.displayImage(imageUriPrefix + guideResIds[index], imageView, displayOptions, null, null);
            }
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        void recycleImages() {
            if (imageViews != null) {
                for (ImageView imageView : imageViews) {
                    // Clearing each drawable and then the array drops this adapter's references to
                    // the loaded images.
                    imageView.setImageDrawable(null);
                }
                imageViews = null;
            }
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page's ImageView itself as the key, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The prebuilt view is reused each time; destroyItem removes it from the container so
            // it can be added again when the page comes back.
            container.addView(imageViews[position], layoutParams);
            return imageViews[position];
        }

        private class GoToMainClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                goToMain();
            }
        }
    }
}
