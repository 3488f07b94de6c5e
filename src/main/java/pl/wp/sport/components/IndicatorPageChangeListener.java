/*
 * Page-change listener type that tab indicators for a ViewPager implement.
 */
package pl.wp.sport.components;

import android.support.v4.view.ViewPager;

public interface IndicatorPageChangeListener extends ViewPager.OnPageChangeListener
{

}
