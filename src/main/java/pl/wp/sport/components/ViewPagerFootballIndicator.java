/*
 * Keeps a row of round tabs in step with a ViewPager. setViewPager binds the pager and registers
 * this view as its page listener. notifyDataSetChanged then builds one TextView tab per adapter
 * page. A pager page change runs onPageSelected, which calls setCurrentItem; that highlights the
 * tab and posts a scroll to centre it. A tab click only moves the pager, and the highlight follows
 * from that callback. setViewPager must come before notifyDataSetChanged or setCurrentItem, since
 * both use the bound pager.
 */
package pl.wp.sport.components;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.wp.sport.R;

/**
 * Scrolling strip of queue (round) tabs over a schedule ViewPager, labelled with the adapter's page
 * titles. Like ViewPagerRioTableIndicator it is the pager's page change listener and passes every
 * callback on to the listener set through setOnPageChangeListener.
 */
public class ViewPagerFootballIndicator extends HorizontalScrollView implements IndicatorPageChangeListener {

    /**
     * The only child of the scroll view. setCurrentItem casts each of its children to TextView, so
     * it must hold tabs only.
     */
    private final LinearLayout tabContainer;
    /**
     * Kept across rebuilds of the tabs, so the same round stays selected after
     * notifyDataSetChanged.
     */
    private int selectedIndex;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * The pending centring scroll. It is set to null once it has run, so attaching again does not
     * repeat a finished scroll.
     */
    private Runnable scrollRunnable;

    public ViewPagerFootballIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerFootballIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabContainer = new LinearLayout(context);
        // Wrap-content width lets the row grow wider than the view, which is what makes it scroll.
        addView(tabContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrollRunnable != null) {
            // A scroll removed on detach is posted again when the view is attached.
            post(scrollRunnable);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
    }

    public void setViewPager(ViewPager view) {
        if (view.getAdapter() == null) {
            // Checked before anything is stored, so notifyDataSetChanged can rely on the adapter.
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = view;
        view.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Only one forwarded listener is kept; a new one replaces the old.
        pageChangeListener = listener;
    }

    /**
     * Builds one tab per page of the adapter again, then reselects the current tab.
     */
    public void notifyDataSetChanged() {
        tabContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        // The index is clamped after the adapter shrinks: with 5 pages and selectedIndex 7 it
        // becomes 4, and with no pages it becomes 0.
        if (selectedIndex >= adapter.getCount()) {
            selectedIndex = Math.max(0, adapter.getCount() - 1);
        }
        setCurrentItem(selectedIndex);
        requestLayout();
    }

    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        selectedIndex = item;
        // The pager jumps without animation. If the page changes, the pager's onPageSelected calls
        // back into this method with the same item.
        viewPager.setCurrentItem(item, false);
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            TextView child = (TextView) tabContainer.getChildAt(i);
            boolean isSelected = i == item;
            child.setSelected(isSelected);
            // The selected tab is white and the others get a dimmer colour.
            child.setTextColor(isSelected ? Color.WHITE : 0x80FFFFFF);
            if (isSelected) {
                // Only the selected tab is scrolled into the middle.
                scrollToTab(i);
            }
        }
    }

    private void addTab(final int index, CharSequence text) {
        TextView tabView = new TextView(getContext(), null, R.attr.ATTR_VIEW_PAGER_INDICATOR_STYLE);
        tabView.setFocusable(true);
        tabView.setText(text);
        tabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The highlight is not changed here; it follows when the pager reports the new
                // page.
                viewPager.setCurrentItem(index, false);
            }
        });
        tabContainer.addView(tabView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The tabs are updated before the outside listener hears of the new page.
        setCurrentItem(position);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * Centres the tab once the strip is laid out.
     */
    private void scrollToTab(int tabIndex) {
        // The tab is fetched now, but its position and width are read only when the posted
        // runnable runs after layout.
        final View tabView = tabContainer.getChildAt(tabIndex);
        if (scrollRunnable != null) {
            // An earlier pending scroll is dropped, so only the latest selection is centred.
            removeCallbacks(scrollRunnable);
        }
        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                // Example: tab left 300, tab width 100, strip width 400 gives scroll x 300 - 150 =
                // 150, placing the tab from 150 to 250, centred.
                smoothScrollTo(tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2, 0);
                scrollRunnable = null;
            }
        };
        post(scrollRunnable);
    }
}
