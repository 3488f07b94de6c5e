/*
 * Shrinks pages at or left of position 1 by up to 10% as they move off centre and shifts them
 * slightly sideways; pages further right are left untouched.
 */
package pl.wp.sport.components;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomPageTransformer implements ViewPager.PageTransformer
{
    @Override
    public void transformPage(View view, float position)
    {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        if (position <= 1) {// [-Infinity,1]
            // Position -0.05 gives scale 0.95; any position at or beyond ±0.1 gives the floor of
            // 0.9.
            float scaleFactor = Math.max(0.9f, 1 - Math.abs(position));
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            if (position < 0) {
                // With a 1000×1600 page at scale 0.9 the margins are 50 and 80, so a page on the
                // left moves 50 - 40 = 10 px right and one on the right 10 px left.
                view.setTranslationX(horzMargin - vertMargin / 2);
            }
            else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }

            // Scale the page down (between 0.9 and 1)
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

            view.invalidate();
        }
    }
}
