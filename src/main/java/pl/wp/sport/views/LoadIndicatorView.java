/*
 * A FrameLayout that inflates the view_load_indicator layout into itself from each of its three
 * constructors, so the same content appears whether it is built in code or from XML.
 */
package pl.wp.sport.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import pl.wp.sport.R;

public class LoadIndicatorView extends FrameLayout
{

  public LoadIndicatorView(Context context)
  {
    super(context);
    inflateView();
  }
  public LoadIndicatorView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    inflateView();
  }
  public LoadIndicatorView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    inflateView();
  }
  
  private void inflateView()
  {
    LayoutInflater.from(getContext()).inflate(R.layout.view_load_indicator, this);
  }
  
}
