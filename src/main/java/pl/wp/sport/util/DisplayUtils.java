/*
 * Reads the system display metrics to convert dp to pixels and to report the screen size. For
 * example, at density 2.0, getToolbarHeight returns 56 × 2 = 112 pixels.
 */
package pl.wp.sport.util;

import android.content.Context;
import android.content.res.Resources;

public class DisplayUtils {
	
	public static float dpToPx(float dp){
	    return dp * Resources.getSystem().getDisplayMetrics().density;
	}

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static float getToolbarHeight(Context context) {
        return dpToPx(56f);
    }

}
