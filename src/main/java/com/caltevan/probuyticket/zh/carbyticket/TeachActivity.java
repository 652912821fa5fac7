/*
 * Runs a full-screen guide of three images. initView builds one image per ViewPager page plus a
 * matching row of dot indicators, and pageChangeListener marks the current page's dot red and the
 * others gray. When the last page is selected, the start button appears with the activity as its
 * click listener. onClick opens FindActivity and finishes the guide so Back does not return to it.
 */
package com.caltevan.probuyticket.zh.carbyticket;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.caltevan.probuyticket.R;
import com.caltevan.probuyticket.zh.db.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 指导
 */
public class TeachActivity extends Activity implements View.OnClickListener{

    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    // 底部小点图片
    private ImageView[] circles;
    // 装小点的容器
    private LinearLayout ponitContainer;
    private ArrayList<View> viewPagerViews;
    private Button start;
    private List<String> image_filenames;
    private AssetManager assetManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //取消状态栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Together with the no-title request just above, this hides the title and status bars;
        // both run before setContentView, which Android requires for requestWindowFeature.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //载入到主界面
        this.setContentView(R.layout.teach);

        initView();
    }

    /**
     * 显示指导内容
     */
    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.main_viewpager);
        viewPagerViews = new ArrayList<View>();

        // 3个watch image
        // 底部小点的图片
        start = (Button) findViewById(R.id.start_btn);
        ponitContainer = (LinearLayout) findViewById(R.id.points_container);
        assetManager = getAssets();

        // The page count 3 appears in this array size, the loop bound, the switch cases and the
        // position == 2 check in onPageSelected, so adding a page means changing all of them.
        circles = new ImageView[3];
        for (int i = 0; i < 3; i++) {
            ImageView imageview = new ImageView(this);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // CENTER_CROP with MATCH_PARENT fills the whole page and crops whatever does not fit
            // the screen's shape.
            imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageview.setLayoutParams(layoutParams);
            switch (i){
                case 0:
                    imageview.setImageResource(R.mipmap.teach1);
                    break;
                case 1:
                    imageview.setImageResource(R.mipmap.teach2);
                    break;
                case 2:
                    imageview.setImageResource(R.mipmap.teach3);
                    break;
                default:
                    break;
            }
            viewPagerViews.add(imageview);
            // Each dot gets its own RelativeLayout wrapper inside the dot container.
            RelativeLayout relativeLayout = new RelativeLayout(this);
            relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

            ImageView ponitImageView = new ImageView(this);
            // Dots are 10 by 9 pixels, and the 25-pixel left margin spaces them apart.
            RelativeLayout.LayoutParams pointParams = new RelativeLayout.LayoutParams(
                    10, 9);
            pointParams.setMargins(25, 0, 0, 0);
            ponitImageView.setLayoutParams(pointParams);
            circles[i] = ponitImageView;
            // Page 0 is shown first, so its dot starts red.
            if (i == 0) {
                circles[i].setBackgroundResource(R.mipmap.red_point);
            } else {
                circles[i].setBackgroundResource(R.mipmap.gray_point);
            }
            relativeLayout.addView(ponitImageView);
            ponitContainer.addView(relativeLayout);

        }

        viewPagerAdapter = new ViewPagerAdapter(viewPagerViews);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setOnPageChangeListener(new pageChangeListener(circles));
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), FindActivity.class);
        startActivity(intent);
        // Finishing after startActivity removes the guide from the back stack.
        finish();

    }

    /**
     * Holds the same circles array built in initView, so the backgrounds set here change the
     * visible dots.
     */
    private class pageChangeListener implements ViewPager.OnPageChangeListener {

        private ImageView[] imageViews;

        public pageChangeListener(ImageView[] imageViews) {
            this.imageViews = imageViews;
        }

        /**
         * Required by the interface; scroll progress needs no handling here.
         */
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(final int position) {
            // Position 2 is the last of the three pages. Nothing hides the button again, so once
            // the last page has been reached it stays visible when the user swipes back.
            if (position == 2) {
                start.setVisibility(View.VISIBLE);
                start.setOnClickListener(TeachActivity.this);
            }

            // For position 1 the loop leaves circles[1] red and sets circles[0] and circles[2]
            // gray.
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[position]
                        .setBackgroundResource(R.mipmap.red_point);
                if (position != i) {
                    imageViews[i]
                            .setBackgroundResource(R.mipmap.gray_point);
                }
            }

        }
    }

}
