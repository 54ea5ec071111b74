/*
 * Shows a three-page swipeable tutorial. Next advances one page, and on the last page it closes
 * the activity. The pager adapter inflates one page layout per position and sets that page's
 * message text, adding and removing page views as the ViewPager asks.
 */
package online.lanvavex.app.presentation.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import online.lanvavex.app.Activities.BaseLanvavexActivity;
import online.lanvavex.app.R;

public class TutorialActivity extends BaseLanvavexActivity {

    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class asks to abort, no layout or pager is set up.
        if (shouldAbort()) {
            return;
        }

        setContentView(R.layout.activity_tutorial);

        mViewPager = findViewById(R.id.view_pager);

        final TutorialPagerAdapter pagerAdapter = new TutorialPagerAdapter(this);
        mViewPager.setAdapter(pagerAdapter);

        Button nextButton = findViewById(R.id.next_button);
        nextButton.setOnClickListener(v -> {
            // With three pages, Next on pages 0 and 1 advances, and on page 2 it finishes the
            // activity.
            if(mViewPager.getCurrentItem() < pagerAdapter.getCount() - 1) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            }
            else {
                finish();
            }
        });
    }

    private static class TutorialPagerAdapter extends PagerAdapter {
        Context mContext;
        LayoutInflater mLayoutInflater;
        /**
         * instantiateItem only sets text for positions 0 to 2, so a larger count would show extra
         * pages with the layout's default text.
         */
        int pages = 3;

        TutorialPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return pages;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // Each page's key object is its own view, as returned by instantiateItem, so a plain
            // identity check is enough.
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Inflated without attaching, because the view is added to the container below;
            // PagerAdapter expects instantiateItem to do that itself.
            View itemView = mLayoutInflater.inflate(R.layout.tutorial_page_layout, container, false);

            ImageView tutorialImage = itemView.findViewById(R.id.tutorial_illustration);
            TextView tutorialMessage = itemView.findViewById(R.id.tutorial_message);

            switch (position) {
                case 0:
                    tutorialMessage.setText("Tutorial message 1");
                    break;

                case 1:
                    tutorialMessage.setText("Tutorial message 2");
                    break;
                case 2:
                    tutorialMessage.setText("Tutorial message 3");
                    break;
            }

            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // object is the view returned by instantiateItem, so it can be cast and removed
            // directly.
            container.removeView((View) object);
        }
    }
}
