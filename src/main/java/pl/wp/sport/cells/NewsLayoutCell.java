/*
 * Binds no elements and reuses the cell_news layout of the full news row.
 */
package pl.wp.sport.cells;

import pl.wp.android.tools.components.cells.ACell;
import pl.wp.sport.R;

public class NewsLayoutCell extends ACell {
  public NewsLayoutCell() {
  }

  @Override
  public int getLayoutId() {
    return R.layout.cell_news;
  }
}
