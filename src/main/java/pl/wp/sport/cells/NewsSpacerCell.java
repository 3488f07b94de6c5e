/*
 * Binds no elements and only supplies the cell_news_spacer layout.
 */
package pl.wp.sport.cells;

import pl.wp.android.tools.components.cells.ACell;
import pl.wp.sport.R;

public class NewsSpacerCell extends ACell {
  public NewsSpacerCell() {
  }

  @Override
  public int getLayoutId() {
    return R.layout.cell_news_spacer;
  }
}
