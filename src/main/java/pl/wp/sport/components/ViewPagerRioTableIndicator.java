/*
 * Shows a horizontally scrolling row of two text tabs bound to a ViewPager. setViewPager registers
 * the indicator as the pager's page-change listener and builds the tabs; pager selections then
 * come back through onPageSelected, which restyles the tabs, scrolls the chosen one to the centre
 * and forwards the event to an optional listener. Tab taps change the pager's page directly, and a
 * tap on the current tab goes to an OnTabClickListener if one is set.
 */
package pl.wp.sport.components;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.gwp.saggitarius.statistics.AnalyticsHelper;
import pl.wp.sport.R;

public class ViewPagerRioTableIndicator extends HorizontalScrollView implements IndicatorPageChangeListener
{

    public ViewPagerRioTableIndicator(Context context)
    {
        this(context, null);
    }

    public ViewPagerRioTableIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setHorizontalScrollBarEnabled(false);

        // The single child of the scroll view; tabs are added to it and looked up by index.
        tabContainer = new LinearLayout(context);

        addView(tabContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // A scroll requested before the view was attached is posted again once it is attached.
        if (scrollRunnable != null)
        {
            post(scrollRunnable);
        }
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        if (scrollRunnable != null)
        {
            // A pending scroll is removed on detach but kept in the field, so onAttachedToWindow
            // can post it again.
            removeCallbacks(scrollRunnable);
        }
    }

    public void setViewPager(ViewPager view)
    {
        if (viewPager != null)
        {
            // If we already have a ViewPager, unregister ourselves as the page change listener
            viewPager.setOnPageChangeListener(null);
        }

        if (view.getAdapter() == null)
        {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        // Register ourselves as the page change listener
        viewPager = view;
        view.setOnPageChangeListener(this);

        // Finally make sure we reflect the new adapter
        populateTabs();
    }

    public ViewPager getViewPager()
    {
        return viewPager;
    }

    public void setCurrentItem(int item)
    {
        if (viewPager == null)
        {
            throw new IllegalStateException("ViewPager has not been bound.");
        }

        // Stored so populateTabs can reapply the selection.
        selectedIndex = item;
        // Passing false switches pages without the slide animation.
        viewPager.setCurrentItem(item, false);

        final int tabCount = tabContainer.getChildCount();
        for (int i = 0; i < tabCount; i++)
        {
            // Every child is an IndicatorTab, since addTab is the only place tabs are added.
            final IndicatorTab child = (IndicatorTab) tabContainer.getChildAt(i);
            final boolean isSelected = (i == item);
            child.setTextSize(14f);
            child.setTextColor(isSelected ? Color.WHITE : 0x80FFFFFF);
            // Each tab gets zero width and weight 1, so the tabs share the available width
            // equally.
            child.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
            if (isSelected)
            {
                scrollToTab(item);
            }
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
    {
        pageChangeListener = listener;
    }

    public void populateTabs()
    {

        // Tabs are created only once; later calls keep the existing two tabs and only reapply the
        // selection.
        if (tabContainer.getChildCount() == 0)
        {
            for (int i = 0; i < 2; i++)
            {
                addTab(i, TableKind.getLabel(i), 0);
            }
        }
        // A stored index above 2 falls back to 1 before the selection is applied.
        if (selectedIndex > 2)
            selectedIndex = 1;
        setCurrentItem(selectedIndex);

        requestLayout();
    }

    private void addTab(int index, CharSequence text, int iconResId)
    {
        final IndicatorTab tabView = new IndicatorTab(getContext());
        tabView.tabIndex = index;
        tabView.setFocusable(true);
        tabView.setOnClickListener(tabClickHandler);
        tabView.setText(text);

        // An icon id of 0 means no icon; populateTabs always passes 0.
        if (iconResId != 0)
        {
            tabView.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        }

        tabContainer.addView(tabView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        if (pageChangeListener != null)
        {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position)
    {
        // Selecting a page through the pager also calls the pager's setCurrentItem again with the
        // same position.
        setCurrentItem(position);
        if (pageChangeListener != null)
        {
            pageChangeListener.onPageSelected(position);
        }
        // Every page selection reports the same screen name, whichever tab was chosen.
        AnalyticsHelper.analSendScreenName(7, "wyniki_tabela");
        Log.d(getClass().getName(), "sendGemiusRequestPartial(): wyniki_tabela");
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        if (pageChangeListener != null)
        {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    private void scrollToTab(int tabIndex)
    {
        final View tabView = tabContainer.getChildAt(tabIndex);
        // Only the latest scroll request survives: an earlier pending one is cancelled.
        if (scrollRunnable != null)
        {
            removeCallbacks(scrollRunnable);
        }
        scrollRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                // Centres the tab: with a tab at left 300 and width 200 in a 600 px view, the
                // scroll position is 300 - (600 - 200) / 2 = 100.
                final int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
                smoothScrollTo(scrollPos, 0);
                // Cleared after running so attach and detach only deal with scrolls that are still
                // pending.
                scrollRunnable = null;
            }
        };
        post(scrollRunnable);
    }



    private class IndicatorTab extends TextView
    {
        private int tabIndex;

        public IndicatorTab(Context context)
        {
            super(context, null, R.attr.ATTR_VIEW_PAGER_INDICATOR_STYLE);
        }

        @Override
        public void onMeasure(int w, int h)
        {
            super.onMeasure(w, h);

            // If the tab has a width (due it being has larger text), ensure it does not exceed
            // the maximum width
            if (maxTabWidth > 0 && getMeasuredWidth() > maxTabWidth)
            {
                super.onMeasure(MeasureSpec.makeMeasureSpec(maxTabWidth, MeasureSpec.EXACTLY), h);
            }
        }

        public int getTabIndex()
        {
            return tabIndex;
        }
    }

    private final LinearLayout tabContainer;

    /**
     * maxTabWidth caps a tab's width only when positive; selectedIndex starts at 0, the first tab.
     */
    private int maxTabWidth, selectedIndex;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private ViewPagerRioTableIndicator.OnTabClickListener tabClickListener;
    private Runnable scrollRunnable;

    private final View.OnClickListener tabClickHandler = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            final IndicatorTab clickedTabView = (IndicatorTab) view;
            // The current page is read before the change so a tap on the already current tab can
            // be told apart.
            final int oldSelectedPosition = viewPager.getCurrentItem();
            final int newSelectedPosition = clickedTabView.getTabIndex();
            // Tabs are not restyled here; that happens when the pager reports the change through
            // onPageSelected.
            viewPager.setCurrentItem(newSelectedPosition, false);
            if (oldSelectedPosition == newSelectedPosition && tabClickListener != null)
            {
                tabClickListener.onTabReselected(newSelectedPosition);
            }
        }
    };

    /**
     * Enum class used to associate table kinds in tabs with appropriate text labels.
     */
    private enum TableKind
    {

        OGOLNA("TABELA OGÓLNA"),
        MULTIMEDALISCI("TABELA MULTIMEDALISTÓW");

        String label;

        TableKind(String label)
        {
            this.label = label;
        }

        public static String getLabel(int index)
        {
            // Index 0 maps to the first label and every other index to the second.
            switch (index)
            {
                case 0:
                    return OGOLNA.label;
                default:
                    return MULTIMEDALISCI.label;
            }
        }

    }

    /**
     * Interface definition for a callback to be invoked when a tab is reselected or clicked.
     */
    public interface OnTabClickListener
    {
        /**
         * Called when a tab that is already selected is reselected.
         *
         * @param position Selected tab position.
         */
        void onTabReselected(int position);
    }

}
