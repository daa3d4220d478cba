/*
 * Full-screen image pager whose URLs and start page come from the intent. An inline PagerAdapter
 * builds one ImageView per page and loads it through Universal Image Loader. The activity listens
 * for page changes to update the "n/total" indicator text; the indicator is hidden unless
 * show_indicator is true.
 */
package com.elvania.crm.activity.im;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.isales.saas.crm.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Images one a page (extras image_urls, image_index), with "n/total" above them when
 * show_indicator is set. A tap on an image closes the pager.
 */
public class ImagePagerViewActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

    /**
     * Read once in onCreate and used by both the adapter and the indicator; a missing image_urls
     * extra leaves it null.
     */
    private String[] urls;
    private TextView indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_pager);
        urls = getIntent().getStringArrayExtra("image_urls");
        indicator = (TextView) findViewById(R.id.image_pager_indicator);
        indicator.setVisibility(getIntent().getBooleanExtra("show_indicator", false) ? View.VISIBLE : View.GONE);
        ViewPager pager = (ViewPager) findViewById(R.id.image_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Page count equals the number of URLs.
                return urls.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is a new bare ImageView, added to the container here and removed in
                // destroyItem.
                ImageView image = new ImageView(container.getContext());
                ImageLoader.getInstance().displayImage(urls[position], image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping any image closes the whole pager activity.
                        finish();
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // The listener is added after the adapter is set, so only later page changes reach it.
        pager.addOnPageChangeListener(this);
        // A negative index is raised to 0.
        int index = Math.max(0, getIntent().getIntExtra("image_index", 0));
        pager.setCurrentItem(index);
        // Called by hand because setCurrentItem does not report the page when the pager is already
        // on it, such as index 0. Without this call the indicator would start blank.
        onPageSelected(index);
    }

    @Override
    public void onPageSelected(int position) {
        // The position is zero-based and the display is one-based; position 2 of 5 URLs shows
        // "3/5".
        indicator.setText((position + 1) + "/" + urls.length);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
