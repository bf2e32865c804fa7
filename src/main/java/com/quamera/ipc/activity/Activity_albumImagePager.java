/*
 * Shows the album's pictures one per page in a ViewPager, with a text showing the 1-based index
 * and the total that follows the selected page. onCreate reads the picture array and start
 * position from the intent, builds the pager with the inner adapter, then selects the start page.
 * The adapter creates one ImageView per page on demand and asks the shared ImageLoader to fill it,
 * cancelling that load when the page is dropped. The data array is read by both the adapter and
 * showIndex, so it must be non-null before the adapter is set.
 */
package com.quamera.ipc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quamera.tgoov.R;

/**
 * Full-screen viewer of the album's pictures ("dataArray": file:// URIs), opened at "dataPosition".
 * Pictures are loaded with the ImageLoader that LocalFileActivity sets up.
 */
public class Activity_albumImagePager extends Activity {

    private String[] data;
    private TextView indexText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_image_pager);

        data = getIntent().getStringArrayExtra("dataArray");
        // Defaults to the first picture when the extra is absent.
        int position = getIntent().getIntExtra("dataPosition", 0);

        indexText = (TextView) findViewById(R.id.album_image_index);
        ViewPager pager = (ViewPager) findViewById(R.id.album_image_pager);
        pager.setAdapter(new ImagePagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // On a fresh pager, selecting page 0 fires no page-selected event, so the index is shown
        // directly below. Reading getCurrentItem back uses the pager's clamped value, so a
        // position of 9 with 5 pictures shows 5 of 5.
        pager.setCurrentItem(position);
        showIndex(pager.getCurrentItem());
    }

    private void showIndex(int position) {
        // position is 0-based, so 1 is added: page 0 of 12 pictures is shown as 1 with a total of
        // 12.
        indexText.setText(getString(R.string.album_image_index, position + 1, data.length));
    }

    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return data.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fresh view per page; isViewFromObject relies on the view itself being the key
            // object returned here.
            ImageView imageView = new ImageView(Activity_albumImagePager.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageLoader.getInstance().displayImage(data[position], imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Stops a load still in flight for a page that is leaving, so it does not write into a
            // detached view.
            ImageLoader.getInstance().cancelDisplayTask((ImageView) object);
            container.removeView((View) object);
        }
    }
}
