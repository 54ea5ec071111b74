// Stand-in for SlidingDotsplash (com.chabbal.slidingdotsplash), which Maven Central does not serve: pages through the images of its imageResources array with dots below.
package com.chabbal.slidingdotsplash;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The images come from the array named by the layout attribute imageResources
 * (app:imageResources="@array/...").
 */
public class SlidingSplashView extends FrameLayout {
    private static final String ATTR_IMAGE_RESOURCES = "imageResources";

    private final ViewPager viewPager;
    private final LinearLayout dots;
    private final int[] imageResources;

    public SlidingSplashView(Context context) {
        this(context, null);
    }

    public SlidingSplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageResources = readImageResources(context, attrs);

        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        viewPager.setAdapter(new ImagesAdapter());
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        dots = new LinearLayout(context);
        dots.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams dotsParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dotsParams.bottomMargin = dp(16);
        addView(dots, dotsParams);
        for (int i = 0; i < imageResources.length; i++) {
            View dot = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(8), dp(8));
            params.leftMargin = dp(4);
            params.rightMargin = dp(4);
            dots.addView(dot, params);
        }
        showSelectedDot(0);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showSelectedDot(position);
            }
        });
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }

    private void showSelectedDot(int position) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(i == position ? Color.WHITE : 0x80FFFFFF);
            dots.getChildAt(i).setBackground(circle);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private static int[] readImageResources(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return new int[0];
        }
        int arrayId = 0;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (ATTR_IMAGE_RESOURCES.equals(attrs.getAttributeName(i))) {
                arrayId = attrs.getAttributeResourceValue(i, 0);
            }
        }
        if (arrayId == 0) {
            return new int[0];
        }
        TypedArray array = context.getResources().obtainTypedArray(arrayId);
        int[] resources = new int[array.length()];
        for (int i = 0; i < resources.length; i++) {
            resources[i] = array.getResourceId(i, 0);
        }
        array.recycle();
        return resources;
    }

    private class ImagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageResources.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageResource(imageResources[position]);
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
