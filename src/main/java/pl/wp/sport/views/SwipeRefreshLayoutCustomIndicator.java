package pl.wp.sport.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * SwipeRefreshLayout that also shows a view of the app's own (LoadIndicatorView) while the list
 * refreshes, centred at the end of the progress offset.
 */
public class SwipeRefreshLayoutCustomIndicator extends SwipeRefreshLayout
{
  private View progressView;

  public SwipeRefreshLayoutCustomIndicator(Context context)
  {
    super(context);
  }

  public SwipeRefreshLayoutCustomIndicator(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  /**
   * Added after the content, so the content stays the layout's scrolling target.
   */
  public void setProgressView(View view)
  {
    if (progressView != null)
    {
      removeView(progressView);
    }
    progressView = view;
    addView(view);
    showProgressView(isRefreshing());
  }

  @Override
  public void setRefreshing(boolean refreshing)
  {
    super.setRefreshing(refreshing);
    showProgressView(refreshing);
  }

  @Override
  public void setOnRefreshListener(final OnRefreshListener listener)
  {
    // A refresh started by pulling does not go through setRefreshing(boolean).
    super.setOnRefreshListener(listener == null ? null : new OnRefreshListener()
    {
      @Override
      public void onRefresh()
      {
        showProgressView(true);
        listener.onRefresh();
      }
    });
  }

  private void showProgressView(boolean show)
  {
    if (progressView != null)
    {
      progressView.setVisibility(show ? VISIBLE : GONE);
    }
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (progressView != null)
    {
      measureChild(progressView, widthMeasureSpec, heightMeasureSpec);
    }
  }

  @Override
  public void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);
    if (progressView != null)
    {
      int width = progressView.getMeasuredWidth();
      int x = (getMeasuredWidth() - width) / 2;
      int y = getProgressViewEndOffset();
      progressView.layout(x, y, x + width, y + progressView.getMeasuredHeight());
    }
  }
}
