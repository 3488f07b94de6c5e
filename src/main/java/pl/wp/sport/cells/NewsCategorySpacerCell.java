/*
 * Row in the news-category list that shows only the menu name. Unlike the category cells, it sets
 * no tag.
 */
package pl.wp.sport.cells;

import pl.wp.android.tools.components.cells.ACell;
import pl.wp.android.tools.components.elements.CellElementText;
import pl.wp.sport.R;
import pl.wp.sport.data.model.Menu;

public class NewsCategorySpacerCell extends ACell {
  public NewsCategorySpacerCell(Menu menu) {
    addElements(new CellElementText(R.id.cell_title, menu.getName()));
  }

  @Override
  public int getLayoutId() {
    return R.layout.cell_news_category_spacer;
  }
}
