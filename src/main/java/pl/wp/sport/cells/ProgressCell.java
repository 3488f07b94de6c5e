/*
 * Binds no elements and only supplies the cell_progress layout.
 */
package pl.wp.sport.cells;

import pl.wp.android.tools.components.cells.ACell;
import pl.wp.sport.R;

public class ProgressCell extends ACell {
  @Override
  public int getLayoutId() {
    return R.layout.cell_progress;
  }
}
